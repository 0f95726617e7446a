/*
 * Runs the radio player screen: it binds the views, mirrors the playback state of
 * RadioPlayerService and sends that service play, toggle-pause and stop commands as intents with
 * action strings. The public methods changePlayPause, changeSongName, changeAlbumArt and
 * setBuffering update the screen and the shared Constant fields, and setIfPlaying hands this
 * activity to the service when an instance exists. The order in onCreate matters, because the
 * autoplay check in initRadio reads the state that initViews sets. The volume bar writes straight
 * to the music stream, the social icons come from a resource array of drawable and URL pairs, and
 * Back opens an exit dialog.
 */
package jallenex.radio.evamelody.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.next.androidintentlibrary.BrowserIntents;

import eu.gsottbauer.equalizerview.EqualizerView;

import jallenex.radio.evamelody.Config;
import jallenex.radio.evamelody.R;
import jallenex.radio.evamelody.models.SocialItem;
import jallenex.radio.evamelody.services.RadioPlayerService;
import jallenex.radio.evamelody.utils.Constant;
import jallenex.radio.evamelody.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * View references filled once in initViews; every later method assumes onCreate has already
     * run.
     */
    private EqualizerView equalizerView;
    private ProgressBar loadingProgressBar;
    private RoundedImageView albumArtImageView;
    private MaterialButton playButton;
    private Utils utils;
    private TextView nowPlayingTextView;
    private TextView metadataTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, since findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_main);
        utils = new Utils(this);
        // initViews ends in setIfPlaying, which sets Constant.is_playing before initRadio reads it
        // to decide on autoplay.
        initViews();
        initRadio();
        initVolumeControl();
        initSocialItems();
    }

    private void initViews() {
        equalizerView = findViewById(R.id.equalizer_view);
        equalizerView.setAnimationDuration(3000); // Set the duration for the equalizer animation
        loadingProgressBar = findViewById(R.id.progress_bar);
        albumArtImageView = findViewById(R.id.album_art);
        albumArtImageView.setOval(true); // Set the album art image view to be rounded
        playButton = findViewById(R.id.fab_play);
        nowPlayingTextView = findViewById(R.id.now_playing_text);
        metadataTextView = findViewById(R.id.metadata_text);
        metadataTextView.setSelected(true); // Set the metadata text view to be selected for marquee effect

        // Offline at launch, the labels show the app name and an offline message in place of
        // stream details; the play state is still set below.
        if (!utils.isNetworkAvailable()) {
            nowPlayingTextView.setText(getString(R.string.app_name));
            metadataTextView.setText(getString(R.string.internet_not_connected));
        }

        setIfPlaying();
    }

    private void initRadio() {
        // With a live service instance the click sends toggle-pause. Otherwise it creates the
        // instance, initializes it with this activity and sends play, so the first tap starts
        // playback and later taps pause or resume it.
        playButton.setOnClickListener(v -> {
            if (!utils.isNetworkAvailable()) {
                Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, RadioPlayerService.class);
                if (RadioPlayerService.getInstance() != null) {
                    intent.setAction("jallenex.radio.evamelody.togglepause");
                } else {
                    RadioPlayerService.createInstance().initializeRadio(this);
                    intent.setAction("jallenex.radio.evamelody.play");
                }
                // startService delivers the chosen action to the service, creating the service if
                // it is not yet running.
                startService(intent);
            }
        });

        if (utils.isNetworkAvailable() && !Constant.is_playing) {
            // Autoplay goes through performClick, so it repeats the network check and the
            // play-or-toggle choice after one second. It is skipped while the service already
            // plays (setIfPlaying has set Constant.is_playing), so a new screen does not pause it.
            new Handler(getMainLooper()).postDelayed(() -> playButton.performClick(), 1000);
        }
    }

    /**
     * The social_items array alternates entries: an even index holds a drawable and the next index
     * holds its URL.
     */
    public void initSocialItems() {
        LinearLayout layout = findViewById(R.id.social_lyt);
        layout.setVisibility(View.VISIBLE);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.social_items);
        List<SocialItem> socialItems = new ArrayList<>();
        int length = typedArray.length();
        // Steps by two, so each pair yields one icon; six entries give three icons from pairs
        // (0,1), (2,3) and (4,5).
        for (int i = 0; i < length; i += 2) {
            // The default 0 is returned when an entry is not a resource reference.
            int drawableResId = typedArray.getResourceId(i, 0);
            String url = typedArray.getString(i + 1);
            socialItems.add(new SocialItem(drawableResId, url));
        }
        // The list holds plain values, so the typed array can be recycled before the views are
        // built.
        typedArray.recycle();
        for (SocialItem socialItem : socialItems) {
            ImageView iv = new ImageView(this);
            // LayoutParams sizes are in pixels, so the icons are 120 by 120 pixels whatever the
            // screen density.
            iv.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
            iv.setPadding(10, 5, 10, 5);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(socialItem.getDrawableResId());
            // Each lambda captures its own socialItem, so every icon opens its own URL.
            iv.setOnClickListener(view -> loadWebsite(socialItem.getUrl()));
            layout.addView(iv);
        }
    }

    /**
     * Parses the link and hands it to BrowserIntents to open in a browser.
     */
    private void loadWebsite(String link) {
        BrowserIntents.from(this).openLink(Uri.parse(link)).show();
    }

    private void initVolumeControl() {
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        SeekBar volumeSeekBar = findViewById(R.id.volumeSeekBar);
        // The bar's maximum equals the stream's maximum index, so progress maps one to one onto
        // volume; with a maximum of 15, progress 7 sets index 7.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}

            // Runs for user drags and programmatic changes alike; flag 0 sets the volume without
            // showing the system volume panel.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }
        });
    }

    /**
     * Stores the state in the shared Constant.is_playing, which the autoplay check in initRadio
     * reads on a later launch of this screen.
     */
    public void changePlayPause(boolean playing) {
        Constant.is_playing = playing;
        if (playing) {
            playButton.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_button_pause));
            equalizerView.animateBars(); // Start the equalizer animation
        } else {
            playButton.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_button_play));
            equalizerView.stopBars(); // Stop the equalizer animation
        }
    }

    /**
     * Caches the title in Constant.metadata and restores the station name, which may have been
     * replaced by the app name while offline.
     */
    public void changeSongName(final String name) {
        Constant.metadata = name;
        metadataTextView.setText(name);
        nowPlayingTextView.setText(Config.RADIO_NOW_PLAYING);
    }

    public void changeAlbumArt(final String url) {
        // With no URL the bundled radio_image is shown and the background is left as it is.
        if (url == null || url.isEmpty()) {
            albumArtImageView.setImageResource(R.drawable.radio_image);
        } else {
            Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            albumArtImageView.setImageResource(R.drawable.radio_image);
                            // Returning true keeps Glide from clearing the image set here.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            albumArtImageView.setImageDrawable(resource);
                            // Returning false lets Glide also put the drawable into the target
                            // itself.
                            return false;
                        }
                    })
                    .into(albumArtImageView);
            // The background follows the album art only when a URL was given.
            updateBackgroundImage(url);
        }
    }

    private void updateBackgroundImage(String url) {
        ImageView backgroundImageView = findViewById(R.id.background_image);
        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.radio_image) // Placeholder image while loading
                .diskCacheStrategy(DiskCacheStrategy.ALL) // Cache the image
                .into(backgroundImageView);
    }

    /**
     * With a service instance present, this activity is handed to it and the button mirrors its
     * isPlaying; otherwise the screen shows the stopped state.
     */
    public void setIfPlaying() {
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initialize(this);
            changePlayPause(RadioPlayerService.getInstance().isPlaying());
        } else {
            changePlayPause(false);
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so nearby views do not move while buffering
     * toggles.
     */
    public void setBuffering(boolean buffering) {
        loadingProgressBar.setVisibility(buffering ? ProgressBar.VISIBLE : ProgressBar.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Brings up the home screen, leaving this activity and the service in place, so playback keeps
     * going.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Matches running services by the fully qualified class name of RadioPlayerService.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RadioPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.custom_exit, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> alertDialog.dismiss());
        // Exit dismisses the dialog, then after 200 ms finishes the activity and sends stop. Stop
        // is sent only when the service runs, since startService would otherwise create it just to
        // stop it.
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            alertDialog.dismiss();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                finish();
                if (isServiceRunning()) {
                    Intent serviceIntent = new Intent(this, RadioPlayerService.class);
                    serviceIntent.setAction("jallenex.radio.evamelody.stop");
                    startService(serviceIntent);
                }
            }, 200);
        });
        // Minimize also waits 200 ms after dismissing before going to the home screen.
        view.findViewById(R.id.btn_minimize).setOnClickListener(v -> {
            alertDialog.dismiss();
            new Handler(Looper.getMainLooper()).postDelayed(this::minimizeApp, 200);
        });
    }

    /**
     * super is not called, so Back never closes the screen directly; every exit goes through the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
