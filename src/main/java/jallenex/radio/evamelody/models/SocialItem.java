/*
 * Immutable pair of a drawable resource id and a URL, both fixed in the constructor and only read
 * afterwards.
 */
package jallenex.radio.evamelody.models;

/**
 * One social link: its icon and the URL it opens.
 */
public class SocialItem {

    private final int drawableResId;
    private final String url;

    public SocialItem(int drawableResId, String url) {
        this.drawableResId = drawableResId;
        this.url = url;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public String getUrl() {
        return url;
    }
}
