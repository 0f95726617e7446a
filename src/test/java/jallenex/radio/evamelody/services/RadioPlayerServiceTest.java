/*
 * Drives RadioPlayerService through a MainActivity with Robolectric. ShadowMediaPlayer stands in
 * for the audio, and a local socket server plays the ICY stream that MetadataReader reads. Because
 * Robolectric does not run started services by itself, the tests take the intents the activity
 * sends and deliver them through a ServiceController. They cover the full play, pause, title and
 * stop path, an IOException from setDataSource, and a preparation that outlasts the timeout. The
 * main looper is idled by hand, while the reader thread runs in real time, so waitFor polls for
 * its results.
 */
package jallenex.radio.evamelody.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedDrawable;

import jallenex.radio.evamelody.Config;
import jallenex.radio.evamelody.R;
import jallenex.radio.evamelody.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerServiceTest {

    /**
     * Number of audio bytes before every metadata block; the server announces it as icy-metaint.
     */
    private static final int META_INT = 16;

    private MainActivity activity;
    private ServiceController<RadioPlayerService> service;

    /**
     * Stops any stream a test leaves running, so its player and reader thread do not outlive the
     * test.
     */
    @After
    public void stopService() {
        if (RadioPlayerService.getInstance() != null) {
            deliver(new Intent("jallenex.radio.evamelody.stop"));
        }
    }

    @Test
    public void playsPausesShowsTitlesAndStops() throws Exception {
        // The shadow player reports a 60 s length and finishes preparing 500 ms after
        // prepareAsync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.RADIO_STREAM_URL), new MediaInfo(60000, 500));
        CountDownLatch secondTitle = new CountDownLatch(1);
        // Titles can only arrive if Config.RADIO_STREAM_URL names this address and port; the
        // backlog of 1 matches the single connection the reader opens.
        try (ServerSocket server = new ServerSocket(8052, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread stream = new Thread(() -> serveTwoTitles(server, secondTitle));
            stream.start();
            launchAndAutoplay();
            // Right after the play action the spinner is showing, because preparation has not
            // finished yet.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

            // 500 ms covers the preparation delay, so onPrepared has run by the next check.
            idle(Duration.ofMillis(500));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
            assertPlaying(activity, true);
            // The reader is a real thread, so its title is awaited with waitFor rather than a
            // single idle.
            waitFor(() -> "Artist One - First".equals(text(R.id.metadata_text)));
            // While playing, the now-playing line holds this fixed text instead of the app name.
            assertEquals("ACUM SE REDA", text(R.id.now_playing_text));
            // Lets the server send the second title only after the first has been seen.
            secondTitle.countDown();
            waitFor(() -> "Artist Two - Second".equals(text(R.id.metadata_text)));
            // The album art URL cannot be loaded here: the bundled image stays.
            ImageView albumArt = activity.findViewById(R.id.album_art);
            // changeAlbumArt cannot load Config.RADIO_IMAGE_URL here, so the view keeps
            // radio_image, wrapped in a RoundedDrawable.
            waitFor(() -> albumArt.getDrawable() instanceof RoundedDrawable && shadowOf(
                    ((RoundedDrawable) albumArt.getDrawable()).getSourceBitmap()).getCreatedFromResId() == R.drawable.radio_image);

            // The first click pauses the playing stream and the second resumes it, each by way of
            // the togglepause action.
            clickPlay("jallenex.radio.evamelody.togglepause");
            assertPlaying(activity, false);
            clickPlay("jallenex.radio.evamelody.togglepause");
            assertPlaying(activity, true);

            // A screen built while a stream is playing shows the playing state at once and sends
            // no new play within a second.
            MainActivity returned = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertPlaying(returned, true);
            idle(Duration.ofSeconds(1));
            assertNull(shadowOf(returned).getNextStartedService());

            // After stop, the last screen built shows the stopped state, the instance is cleared
            // and the service has stopped itself.
            deliver(new Intent("jallenex.radio.evamelody.stop"));
            assertNull(RadioPlayerService.getInstance());
            assertPlaying(returned, false);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // Waits up to 5 s for the server thread, which ends when stop closes the connection.
            stream.join(5000);
        }
    }

    @Test
    public void failingStreamToastsAndStops() {
        // setDataSource throws this exception, so play goes directly to fail without waiting for
        // the timeout.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Config.RADIO_STREAM_URL), new IOException("refused"));
        launchAndAutoplay();
        assertFailed();
    }

    @Test
    public void streamThatDoesNotStartInTimeToastsAndStops() {
        // Preparation would take 5 s longer than the timeout, so idling exactly
        // RADIO_TIMEOUT_CONNECTION ms fires the timeout first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.RADIO_STREAM_URL),
                new MediaInfo(60000, Config.RADIO_TIMEOUT_CONNECTION + 5000));
        launchAndAutoplay();
        idle(Duration.ofMillis(Config.RADIO_TIMEOUT_CONNECTION));
        assertFailed();
    }

    /**
     * The activity sends the play action within a second of launch. The service is then created
     * with that intent, and onStartCommand sets the static instance.
     */
    private void launchAndAutoplay() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(RadioPlayerService.getInstance());
        idle(Duration.ofSeconds(1));
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals("jallenex.radio.evamelody.play", play.getAction());
        service = Robolectric.buildService(RadioPlayerService.class, play).create();
        service.startCommand(0, 1);
    }

    private void clickPlay(String expectedAction) {
        activity.findViewById(R.id.fab_play).performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(expectedAction, intent.getAction());
        deliver(intent);
    }

    private void deliver(Intent intent) {
        // Reuses the same service object for each further action; the start id has no effect on
        // the service.
        service.withIntent(intent).startCommand(0, 2);
        idle(Duration.ZERO);
    }

    private void assertFailed() {
        // Runs the main-thread work left after the failure before the toast and the screen are
        // checked.
        idle(Duration.ZERO);
        assertEquals(activity.getString(R.string.error_loading_radio), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertPlaying(activity, false);
        assertNull(RadioPlayerService.getInstance());
    }

    private static void assertPlaying(MainActivity screen, boolean playing) {
        MaterialButton play = screen.findViewById(R.id.fab_play);
        // While playing, the button shows the pause icon, and the equalizer view carries an
        // animation.
        assertEquals(playing ? R.drawable.ic_button_pause : R.drawable.ic_button_play,
                shadowOf(play.getIcon()).getCreatedFromResId());
        assertEquals(playing, screen.findViewById(R.id.equalizer_view).getAnimation() != null);
    }

    private String text(int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each round so posted
     * titles reach the screen, and then asserts once more.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(Duration.ZERO);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Serves one ICY stream: a first title, then, once the test asks, a second one. */
    private static void serveTwoTitles(ServerSocket server, CountDownLatch secondTitle) {
        // Serves exactly one connection and closes it when done or when the service disconnects.
        try (Socket client = server.accept()) {
            InputStream request = client.getInputStream();
            StringBuilder headers = new StringBuilder();
            // Reads one byte at a time until the blank line that ends the request headers.
            while (!headers.toString().endsWith("\r\n\r\n")) {
                headers.append((char) request.read());
            }
            // Checks that the reader asked for ICY metadata.
            assertTrue(headers.toString().toLowerCase().contains("icy-metadata: 1"));
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-metaint: " + META_INT + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            writeChunk(out, "StreamTitle='Artist One - First';");
            // The same title with an extra StreamUrl field must not produce a second screen
            // update.
            writeChunk(out, "StreamTitle='Artist One - First';StreamUrl='';");
            // Waits up to 10 s for the test to ask for the second title.
            secondTitle.await(10, TimeUnit.SECONDS);
            writeChunk(out, "StreamTitle='Artist Two - Second';");
            // An empty block: its length byte is 0 and no metadata bytes follow.
            writeChunk(out, "");
        } catch (IOException | InterruptedException e) {
            // The service closed the stream.
        }
    }

    /**
     * "StreamTitle='Artist One - First';" is 33 bytes, so blocks = (33 + 15) / 16 = 3 and padded
     * has 48 bytes, the last 15 of them NULs.
     */
    private static void writeChunk(OutputStream out, String metadata) throws IOException {
        byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] padded = new byte[blocks * 16];
        System.arraycopy(text, 0, padded, 0, text.length);
        // META_INT zero bytes stand in for the audio that the reader skips.
        out.write(new byte[META_INT]);
        // write(int) sends only the low byte, which becomes the length byte L; with L = 3, 48
        // bytes of metadata follow.
        out.write(blocks);
        out.write(padded);
        out.flush();
    }
}
