/*
 * Shows a full-screen music player for the playback run by PlayerService. onStart binds the
 * service, takes its media session token and builds a MediaControllerCompat, whose callback then
 * drives the screen. Playback state updates set the play/pause icon, the album art rotation, the
 * skip buttons and the seek bar position. Metadata updates set the titles, art, duration and the
 * path the download button uses. Button clicks and seek bar releases go back through the
 * controller's transport controls. The play mode lives in Config preferences, watched only between
 * onResume and onPause, and onStop drops both the binding and the controller callback.
 */
package com.alvatix.premium.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobiu.downloader.R;
import com.alvatix.musicPlayer.PlayMode;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.service.PlayerService;
import com.alvatix.premium.views.RotatableImageView;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.TextUtil;

import app.download.AnalyticsManager;
import app.download.DownloadAction;
import app.download.ToastUtil;

public class MusicPlayerFullScreenActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private static final String TAG = MusicPlayerFullScreenActivity.class.getSimpleName();

    private Drawable pauseIcon;
    private Drawable playIcon;
    private Drawable randomModeIcon;
    private Drawable loopAllIcon;
    private Drawable singleLoopIcon;

    private RotatableImageView albumArt;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView downloadButton;
    private ImageView playModeButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar progressBar;

    private TextView titleText;
    private TextView subtitleText;

    /**
     * Last non-null state passed to updatePlaybackState; syncProgress reads its position from
     * here, so it stays null until the first state arrives.
     */
    private PlaybackStateCompat playbackState;

    /**
     * Set only once onServiceConnected has received a PlayerService.LocalBinder, and onStop
     * unbinds only while it is true.
     */
    private boolean serviceBound = false;
    /**
     * True while a finger is on the seek bar, so syncProgress leaves the thumb where the user is
     * dragging it.
     */
    private boolean userSeeking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0);
        applyBackgroundGradient();

        albumArt = (RotatableImageView) findViewById(R.id.kr);
        albumArt.setShouldRotateOnStop(true);
        playPauseButton = (ImageView) findViewById(R.id.l0);
        nextButton = (ImageView) findViewById(R.id.l1);
        previousButton = (ImageView) findViewById(R.id.kz);
        downloadButton = (ImageView) findViewById(R.id.ku);
        playModeButton = (ImageView) findViewById(R.id.kv);
        positionText = (TextView) findViewById(R.id.kx);
        durationText = (TextView) findViewById(R.id.ky);
        progressBar = (SeekBar) findViewById(R.id.kw);

        titleText = (TextView) findViewById(R.id.ks);
        subtitleText = (TextView) findViewById(R.id.kt);

        downloadButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(seekListener);

        // res to drawable
        pauseIcon = getResources().getDrawable(R.drawable.yd);
        playIcon = getResources().getDrawable(R.drawable.yg);
        randomModeIcon = getResources().getDrawable(R.drawable.y6);
        loopAllIcon = getResources().getDrawable(R.drawable.y4);
        singleLoopIcon = getResources().getDrawable(R.drawable.y5);
        // INVISIBLE rather than GONE, so the button's space in the layout is kept.
        if (!DownloadAction.isAvailable()) {
            downloadButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the background gradient's radius to the screen height in pixels, for example 1920 on a
     * 1920-pixel-tall display; a background that is not a GradientDrawable is left unchanged.
     */
    private void applyBackgroundGradient() {
        int radius = getResources().getDisplayMetrics().heightPixels;
        View bgPlaceHolder = findViewById(R.id.kp);

        Drawable bg = bgPlaceHolder.getBackground();
        if (bg != null && bg instanceof GradientDrawable) {
            GradientDrawable gradient = (GradientDrawable)bg;
            gradient.setGradientRadius(radius);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon is refreshed right away because the mode may have changed while the listener
        // was unregistered during the pause.
        Config.genericConfigPrefs().registerOnSharedPreferenceChangeListener(preferenceListener);
        updatePlayModeIcon(Config.getMusicPlayMode());
        // The controller is attached only after the asynchronous service connection, so on a first
        // resume this can be null; rotation then starts through updatePlaybackState instead.
        if (MediaControllerCompat.getMediaController(this) != null) {
            PlaybackStateCompat state = MediaControllerCompat.getMediaController(this).getPlaybackState();
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                startRotation();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRotation();
        Config.genericConfigPrefs().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if needed; the controller is set up later in the
        // connection callback.
        bindService(new Intent(this, PlayerService.class), connection, Context.BIND_AUTO_CREATE);
        AnalyticsManager.getInstance().reportScreen("/musicplayer", null);
    }

    @Override
    public void onStop() {
        // The flag is cleared so a later onStop does not unbind a second time.
        if (serviceBound) {
            unbindService(connection);
            serviceBound = false;
        }
        // Unregistering stops updates while stopped; the next onStart binds again, and
        // connectMediaController registers the callback anew.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l0:
                togglePlayPause();
                break;
            case R.id.kv:
                switchPlayMode();
                break;
            case R.id.l1:
                skipNext();
                break;
            case R.id.kz:
                skipPrevious();
                break;
            case R.id.ku:
                onDownloadClick();
                break;
        }
    }

    private void onDownloadClick() {
        // The tag holds the full path set by updateMetadata and is null until metadata has
        // arrived.
        String path = (String) downloadButton.getTag();
        new DownloadAction(this, path, "music_player").execute();
    }

    private void skipPrevious() {
        MediaControllerCompat.TransportControls controls = getTransportControls2();
        if (controls != null) {
            controls.skipToPrevious();
        }
    }

    private void skipNext() {
        MediaControllerCompat.TransportControls controls = getTransportControls2();
        if (controls != null) {
            controls.skipToNext();
        }
    }

    /**
     * Cycles to the next mode, stores it and updates the icon directly, then shows the mode's
     * description as a toast.
     */
    private void switchPlayMode() {
        PlayMode currentMode = Config.getMusicPlayMode();
        PlayMode targetMode = PlayMode.nextPlayMode(currentMode);

        Config.setMusicPlayMode(targetMode);
        updatePlayModeIcon(targetMode);
        String toast = targetMode.getDescription(this);
        ToastUtil.show(toast, Toast.LENGTH_SHORT);
    }

    /**
     * PLAYING or BUFFERING pauses, and PAUSED or STOPPED plays. Any other state, such as NONE, is
     * only logged. The controller cannot be null after the check on controls.
     */
    private void togglePlayPause() {
        MediaControllerCompat.TransportControls controls = getTransportControls2();
        if (controls == null) {
            return;
        }

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        PlaybackStateCompat state = mediaController.getPlaybackState();

        if (state == null) {
            return;
        }

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                controls.pause();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                controls.play();
                break;
            default:
                Log.d(TAG, "onClick with state " + state.getState());
        }
    }

    /**
     * Returns null until a controller has been attached, and every transport caller checks for
     * that.
     */
    private MediaControllerCompat.TransportControls getTransportControls2() {
        if (MediaControllerCompat.getMediaController(this) != null) {
            return MediaControllerCompat.getMediaController(this).getTransportControls();
        }
        return null;
    }

    private void startRotation() {
        if (albumArt != null) {
            albumArt.startRotation();
        }
    }

    private void stopRotation() {
        if (albumArt != null) {
            albumArt.stopRotation();
        }
    }

    /**
     * When the controller cannot be built, the screen has nothing to show, so the activity
     * finishes.
     */
    private void connectMediaController(MediaSessionCompat.Token token) {
        MediaControllerCompat mediaController = null;
        try {
            mediaController = new MediaControllerCompat(this, token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Save the controller MediaControllerCompat.
        if (mediaController == null) {
            finish();
            return;
        }
        MediaControllerCompat.setMediaController(this, mediaController);
        // The callback reports only later changes, so the current state and metadata are read once
        // right after registering.
        mediaController.registerCallback(controllerCallback);

        // This may finish the activity when the controller's extras mark the session as not a
        // music playlist.
        updatePlaybackState(mediaController.getPlaybackState());

        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata != null) {
            updateMetadata(metadata);
            updateDuration(metadata);
        }

        // Called after updateDuration so the position is applied against the new maximum; SeekBar
        // clamps progress to its max, and an earlier call may have been clamped.
        syncProgress();
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for user drags and for syncProgress alike; progress is in milliseconds,
            // matching the metadata duration and the playback state position.
            positionText.setText(TextUtil.formatElapsedTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is sent only on release, so a drag issues one seekTo with the final
            // position in milliseconds.
            userSeeking = false;
            MediaControllerCompat.TransportControls controls = getTransportControls2();
            if (controls != null) {
                controls.seekTo(seekBar.getProgress());
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onConnected");
            // With any other binder, serviceBound stays false and no controller is created.
            if (!(iBinder instanceof PlayerService.LocalBinder)) {
                Log.e(TAG, "service is not instanceof PlayerService.LocalBinder!");
                return;
            }
            serviceBound = true;

            PlayerService.LocalBinder localBinder = (PlayerService.LocalBinder) iBinder;
            MediaSessionCompat.Token token = localBinder.getService().getSessionToken();
            // A null token leaves the screen without a controller, and all transport actions then
            // do nothing.
            if (token != null) {
                connectMediaController(token);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // do nothing
        }
    };

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the play mode key matters; the icon is rebuilt from Config instead of from the
            // changed preferences.
            if (key.equals("key_music_play_mode")) {
                updatePlayModeIcon(Config.getMusicPlayMode());
            }
        }
    };

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            Log.d(TAG, "onPlaybackStateChanged " + state);
            updatePlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata != null) {
                updateMetadata(metadata);
                updateDuration(metadata);
            }
        }
    };

    /**
     * Unknown modes are logged and leave the current icon in place.
     */
    public void updatePlayModeIcon(PlayMode mode) {
        switch (mode) {
            case ALL_LOOP:
                playModeButton.setImageDrawable(loopAllIcon);
                break;
            case RANDOM:
                playModeButton.setImageDrawable(randomModeIcon);
                break;
            case SINGLE_LOOP:
                playModeButton.setImageDrawable(singleLoopIcon);
                break;
            default:
                Log.w(TAG, "unkown playmode: " + mode.name());
                break;
        }
    }

    private void updateMetadata(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        MediaDescriptionCompat description = metadata.getDescription();

        Log.d(TAG, "updateMediaMetadata called ");
        titleText.setText(description.getTitle());
        subtitleText.setText(description.getSubtitle());
        Bitmap icon = metadata.getDescription().getIconBitmap();
        // A recycled bitmap cannot be drawn, so it falls back to the default art, just as a
        // missing one does.
        if (icon != null && !icon.isRecycled()) {
            albumArt.setImageBitmap(icon);
        } else {
            albumArt.setImageResource(R.drawable.yq);
        }
        // The compilation field carries the file's full path here. The name without its extension,
        // for example "song" from "/music/song.mp3", is shown as the action bar title. The full path
        // becomes the download button's tag.
        String fullPath = metadata.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(FileUtil.getFileNameWithoutExtension(fullPath));
        }

        downloadButton.setTag(fullPath);
    }

    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        // The duration is in milliseconds, and getLong gives 0 when the key is absent, which makes
        // the max 0.
        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        progressBar.setMax(duration);
        durationText.setText(TextUtil.formatElapsedTime(duration));
    }

    /**
     * Callers run only after setMediaController, so the controller here is not null. When the
     * extras flag is missing, it defaults to a music playlist.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        boolean isMusicPlaylist = true;
        Bundle extras = mediaController.getExtras();
        if (extras != null) {
            isMusicPlaylist = extras.getBoolean("IS_MUSIC_PLAYLIST", true);
        }
        if (!isMusicPlaylist) {
            MusicPlayerFullScreenActivity.this.finish();
            return;
        }
        // Stored before the switch so the syncProgress call for PLAYING reads this new state.
        playbackState = state;
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseButton.setImageDrawable(pauseIcon);
                startRotation();
                // The position is the state's snapshot at this update; nothing here moves the seek
                // bar forward between updates.
                syncProgress();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_NONE:
                playPauseButton.setImageDrawable(playIcon);
                stopRotation();
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                playPauseButton.setImageDrawable(playIcon);
                stopRotation();
                break;
            // Buffering only halts rotation and keeps whichever play/pause icon was last shown.
            case PlaybackStateCompat.STATE_BUFFERING:
                stopRotation();
                break;
            default:
                Log.d(TAG, "Unhandled state " + state.getState());
        }

        // Each skip button shows only if its action bit is set in the state's action mask; for
        // example, actions holding ACTION_SKIP_TO_NEXT alone show next and hide previous.
        boolean hasNext = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0;
        nextButton.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
        boolean hasPrevious = (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0;
        previousButton.setVisibility(hasPrevious ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Skipped while there is no state yet or while the user is dragging; the long position is
     * narrowed to int for the seek bar.
     */
    private void syncProgress() {
        if (playbackState == null || userSeeking) {
            return;
        }
        long position = playbackState.getPosition();
        progressBar.setProgress((int) position);
    }


    @Override
    protected void onEmptyHook() {

    }
}
