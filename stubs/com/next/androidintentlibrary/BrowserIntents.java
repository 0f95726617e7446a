/*
 * Stand-in for the android-intent-library's BrowserIntents, which no registry we reach serves:
 * only the members that the app calls. show() opens the link with an ACTION_VIEW intent.
 */
package com.next.androidintentlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserIntents {

    private final Context context;
    private Intent intent;

    private BrowserIntents(Context context) {
        this.context = context;
    }

    public static BrowserIntents from(Context context) {
        return new BrowserIntents(context);
    }

    public BrowserIntents openLink(Uri uri) {
        intent = new Intent(Intent.ACTION_VIEW, uri);
        return this;
    }

    public void show() {
        context.startActivity(intent);
    }
}
