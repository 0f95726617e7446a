package jallenex.radio.evamelody;

/**
 * Compile-time constants. Primitive and String values are inlined into the classes that read them,
 * so a change needs those classes rebuilt.
 */
public class Config {
    public static final String RADIO_STREAM_URL = "http://stream.example:8052/stream"; //change it to your radio stream link
    public static final String RADIO_NOW_PLAYING = "ACUM SE REDA";  // change it to your name of the radio
    /**
     * In milliseconds: 10000 is 10 seconds.
     */
    public static final int RADIO_TIMEOUT_CONNECTION = 10000; //in millisecond

    public static final String RADIO_GENRE = "";  // change it to the genre of your radio
    public static final String RADIO_IMAGE_URL = "https://demo.gridgum.com/templates/radio-fm/images/slide01.jpg?1720719528887"; //change it to your own image url related to radio or related to dj

    public static final boolean ALBUM_ART_ROUND = true;
    public static final boolean ENABLE_METADATA = true;
    public static final boolean ENABLE_RADIO_TIMEOUT = true;
    public static final boolean ENABLE_AUTOPLAY = true;
    public static final boolean ENABLE_SOCIAL_ICONS = true;
 }
