/*
 * Two public static fields with no synchronisation: is_playing starts false, metadata null.
 */
package jallenex.radio.evamelody.utils;

/**
 * Play state and song title shared across the app.
 */
public class Constant {
    public static boolean is_playing = false;
    public static String metadata;
}
