/*
 * onStartCommand turns each action into play, togglePause or stop. play builds a MediaPlayer, arms
 * a timeout and prepares it asynchronously. onPrepared cancels the timeout, starts playback,
 * updates the screen and starts a MetadataReader thread on a second HTTP connection. Errors and
 * timeouts go through fail, which shows a toast and then stop, and stop tears everything down. The
 * static instance and activity fields are shared with callers, and the reader thread reaches the
 * screen only through posts to the main-thread handler.
 */
package jallenex.radio.evamelody.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import jallenex.radio.evamelody.Config;
import jallenex.radio.evamelody.R;
import jallenex.radio.evamelody.activities.MainActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plays the single stream of Config.RADIO_STREAM_URL. MainActivity creates the instance, hands
 * itself in and sends the play, togglepause and stop actions through startService. The state is
 * shown on the latest screen handed in, always on the main thread.
 */
public class RadioPlayerService extends Service {

    /**
     * Set by createInstance and by a play action, cleared by stop, so null here means no stream is
     * running.
     */
    private static RadioPlayerService instance;
    /**
     * The latest screen handed in through either initialize method; every UI update checks it for
     * null first.
     */
    private static MainActivity activity;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable object, so the removeCallbacks calls in onPrepared and stop cancel exactly the
     * delay posted in play.
     */
    private final Runnable timeout = this::fail;
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and stop; togglePause needs it because the player is null after
     * stop and cannot start or pause before preparation ends.
     */
    private boolean prepared;
    private MetadataReader metadataReader;

    /**
     * Replaces the shared instance with a new object on every call, built with new rather than by
     * the system.
     */
    public static RadioPlayerService createInstance() {
        instance = new RadioPlayerService();
        return instance;
    }

    public static RadioPlayerService getInstance() {
        return instance;
    }

    /**
     * Sets the same static screen as initialize; the two differ only in being called on an
     * instance or on the class.
     */
    public void initializeRadio(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public static void initialize(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public boolean isPlaying() {
        // False when no player exists, which is always the case after stop.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing apart from the return value.
        String action = intent == null ? null : intent.getAction();
        if ("jallenex.radio.evamelody.play".equals(action)) {
            // The service that the system started takes the place of the instance that
            // createInstance made, so getInstance reports the player that really plays.
            instance = this;
            play();
        } else if ("jallenex.radio.evamelody.togglepause".equals(action)) {
            togglePause();
        } else if ("jallenex.radio.evamelody.stop".equals(action)) {
            stop();
        }
        // If the process is killed, the system does not recreate the service until another
        // startService arrives.
        return START_NOT_STICKY;
    }

    private void play() {
        if (activity != null) {
            // The spinner is shown before preparation begins; onPrepared or fail hides it again.
            activity.setBuffering(true);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            fail();
            return true;
        });
        if (Config.ENABLE_RADIO_TIMEOUT) {
            // If preparation has not finished within RADIO_TIMEOUT_CONNECTION milliseconds, the
            // timeout runs fail on the main thread.
            handler.postDelayed(timeout, Config.RADIO_TIMEOUT_CONNECTION);
        }
        try {
            mediaPlayer.setDataSource(Config.RADIO_STREAM_URL);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // An IOException from setDataSource goes straight to fail, whose stop call also
            // cancels the timeout posted just above.
            fail();
        }
    }

    private void onPrepared(MediaPlayer player) {
        // Cancelled first, so a timeout that is still pending cannot tear down a player that has
        // already started.
        handler.removeCallbacks(timeout);
        prepared = true;
        player.start();
        if (activity != null) {
            activity.setBuffering(false);
            activity.changePlayPause(true);
            activity.changeAlbumArt(Config.RADIO_IMAGE_URL);
        }
        if (Config.ENABLE_METADATA) {
            // Each preparation starts a new reader thread; stop closes it and drops the reference.
            metadataReader = new MetadataReader();
            metadataReader.start();
        }
    }

    private void togglePause() {
        if (!prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            // A prepared player that is paused resumes here with start.
            mediaPlayer.start();
        }
        if (activity != null) {
            // Passes the state read after the call, so the button follows what the player actually
            // does.
            activity.changePlayPause(mediaPlayer.isPlaying());
        }
    }

    /**
     * Reached from the timeout, the error listener or a failing setDataSource, and then ends in a
     * full stop.
     */
    private void fail() {
        Toast.makeText(this, R.string.error_loading_radio, Toast.LENGTH_SHORT).show();
        if (activity != null) {
            activity.setBuffering(false);
        }
        stop();
    }

    /**
     * The order matters: closing the reader before releasing the player means title posts still in
     * the queue see running false and leave the screen alone. Every field is null-checked, so a
     * second call finds nothing left to release.
     */
    private void stop() {
        handler.removeCallbacks(timeout);
        if (metadataReader != null) {
            metadataReader.close();
            metadataReader = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // getInstance then reports that no stream is running, which MainActivity and the tests
        // rely on.
        instance = null;
        if (activity != null) {
            activity.changePlayPause(false);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through startService.
        return null;
    }

    /**
     * Reads the stream's ICY metadata: after every icy-metaint bytes of audio comes one length
     * byte L and L * 16 bytes of text such as StreamTitle='Artist - Song'; padded with NULs.
     */
    private class MetadataReader extends Thread {

        /**
         * Volatile because close runs on the main thread while run loops on the reader thread.
         */
        private volatile boolean running = true;
        /**
         * Volatile so that close, on the main thread, sees the connection that run assigns on the
         * reader thread.
         */
        private volatile HttpURLConnection connection;

        @Override
        public void run() {
            // Remembers the last title posted, so a block that repeats the current title causes no
            // new update.
            String lastTitle = null;
            try {
                connection = (HttpURLConnection) new URL(Config.RADIO_STREAM_URL).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setConnectTimeout(Config.RADIO_TIMEOUT_CONNECTION);
                connection.setReadTimeout(Config.RADIO_TIMEOUT_CONNECTION);
                // A missing header makes getHeaderField return null and parseInt throw
                // NumberFormatException, which ends the reader quietly; with "icy-metaint: 16", 16
                // audio bytes come before each length byte.
                int metaInt = Integer.parseInt(connection.getHeaderField("icy-metaint"));
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                // The audio bytes are read into this buffer and discarded; the same buffer is
                // reused on every round.
                byte[] audio = new byte[metaInt];
                while (running) {
                    in.readFully(audio);
                    // readUnsignedByte gives 0 to 255, so a block holds 0 to 4080 bytes; a length
                    // of 0 reads nothing and yields no title.
                    byte[] metadata = new byte[in.readUnsignedByte() * 16];
                    in.readFully(metadata);
                    String title = streamTitle(new String(metadata, StandardCharsets.UTF_8));
                    if (title != null && !title.isEmpty() && !title.equals(lastTitle)) {
                        lastTitle = title;
                        // The post carries the title to the main thread, and running is checked
                        // again there because stop may run between the post and its execution.
                        handler.post(() -> {
                            if (running && activity != null) {
                                activity.changeSongName(title);
                            }
                        });
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // The stream ended, stop closed it, or it sends no metadata: no more titles.
            } finally {
                // Runs on every exit path, including a missing header or a read that close
                // interrupted.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Returns the text between StreamTitle=' and the first "';" after it; for "StreamTitle='A
         * - B';StreamUrl='';" the start is 0, the end is 18 and the result is "A - B". Without
         * both markers the result is null.
         */
        private String streamTitle(String metadata) {
            int start = metadata.indexOf("StreamTitle='");
            int end = metadata.indexOf("';", start);
            return start < 0 || end < 0 ? null : metadata.substring(start + "StreamTitle='".length(), end);
        }

        void close() {
            // Clearing the flag first means the loop and any queued posts stop even if the
            // disconnect does not interrupt a read at once.
            running = false;
            if (connection != null) {
                // Disconnecting from the main thread closes the stream under a blocked readFully,
                // which then throws and ends run.
                connection.disconnect();
            }
        }
    }
}
