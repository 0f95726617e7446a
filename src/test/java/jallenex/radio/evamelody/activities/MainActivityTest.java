/*
 * Robolectric tests of MainActivity run with no network. They cover the stopped start screen, the
 * play button showing only a toast, the volume bar, the social icons and the back dialog's three
 * buttons. Each test builds the activity after the network is removed, and checks results through
 * shadows: started intents and services, toasts, dialogs and icon resource ids. The exit case
 * fakes a running RadioPlayerService in ActivityManager so that exit sends the stop action.
 */
package jallenex.radio.evamelody.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import eu.gsottbauer.equalizerview.EqualizerView;

import jallenex.radio.evamelody.R;
import jallenex.radio.evamelody.services.RadioPlayerService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * The network is removed before the activity is built, so its launch already sees the device
     * offline; setup() takes the activity through create, start and resume.
     */
    @Before
    public void launchWithoutNetwork() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsStoppedAndOnlyToastsWithoutNetwork() {
        MaterialButton play = activity.findViewById(R.id.fab_play);
        // getCreatedFromResId names the drawable resource behind the button icon, so this shows
        // the play icon rather than pause.
        assertEquals(R.drawable.ic_button_play, shadowOf(play.getIcon()).getCreatedFromResId());
        // No animation on the equalizer view is how these tests recognise the stopped state;
        // playback attaches one.
        assertNull(activity.<EqualizerView>findViewById(R.id.equalizer_view).getAnimation());
        assertEquals(activity.getString(R.string.app_name), text(R.id.now_playing_text));
        // Offline, the metadata line shows the no-internet message instead of a song title.
        assertEquals(activity.getString(R.string.internet_not_connected), text(R.id.metadata_text));

        play.performClick();
        // Idling two seconds lets any delayed main-thread work run, which is longer than the one
        // second after which the service test sees autoplay start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());
        // null means the click led to no startService call, so no player was created.
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(RadioPlayerService.getInstance());
    }

    @Test
    public void volumeBarSetsMusicVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.volumeSeekBar);
        // The bar's maximum is the music stream's maximum volume.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        // Setting progress in code still reaches the bar's listener, which writes the value
        // straight to the music stream volume.
        volume.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void socialIconsOpenTheirLinks() {
        LinearLayout social = activity.findViewById(R.id.social_lyt);
        String[] items = activity.getResources().getStringArray(R.array.social_items);
        // social_items holds two entries per icon, so 8 entries would give 4 icons.
        assertEquals(items.length / 2, social.getChildCount());
        social.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Icon i uses entries 2i and 2i+1 with the URL second, so the second icon (i = 1) opens
        // items[3].
        assertEquals(Uri.parse(items[3]), opened.getData());
    }

    @Test
    public void backOffersCancelMinimizeAndExit() {
        // Back opens a custom dialog with cancel, minimize and exit buttons, and the test drives
        // each in turn.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel only dismisses the dialog; the activity stays and nothing is started.
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_minimize).performClick();
        // Lets main-thread work still pending after the click run before its effects are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Minimize sends the user to the home screen and leaves the activity alive.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // Lists RadioPlayerService as running, so the exit path finds a service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, RadioPlayerService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        // Exit both finishes the activity and starts the service with the stop action.
        assertEquals("jallenex.radio.evamelody.stop", shadowOf(activity).getNextStartedService().getAction());
    }

    private String text(int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }
}
