package com.alvatix.premium.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import com.mobiu.downloader.R;
import com.alvatix.base.BaseActivity;
import com.alvatix.premium.playback.detail.FeedVideoDetailPlaybackHolderFragment;
import com.alvatix.premium.playback.window.WindowPlayerHelper;

import app.download.Analytics;
import app.download.MediaConnector;
import app.download.PlayerErrorView;

public class VideoPlayerFullScreenActivity extends BaseActivity implements MediaConnector.Listener {

    private MediaConnector mediaConnector;

    private PlayerErrorView viewStubHelper;

    private State playState = new State();

    /**
     * Watches the session. It closes this screen once the matched media turns out to be a music
     * playlist, and shows the error view on playback errors.
     */
    private final MediaControllerCompat.Callback playbackCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(VideoPlayerFullScreenActivity.this);
            if (mediaController != null) {
                // close full screen when switched to music player
                MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
                if (mediaMetadata != null) {
                    String playerMediaId = mediaMetadata.getDescription().getMediaId();
                    // mediaMatched latches true once the session reports this screen's media id.
                    // Only a new State resets it.
                    if (!TextUtils.isEmpty(playerMediaId) && TextUtils.equals(playState.mediaId, playerMediaId)) {
                        playState.mediaMatched = true;
                    }

                }

                if (playState.mediaMatched) {
                    Bundle extras = mediaController.getExtras();
                    if (extras != null) {
                        // A missing flag counts as a music playlist, so a matched session without
                        // extras flags still closes the screen.
                        if (extras.getBoolean("IS_MUSIC_PLAYLIST", true)) {
                            finish();
                        }
                    }
                }

                // On error, the compilation and title metadata strings are passed to the error
                // view together with the media id.
                if (state.getState() == PlaybackStateCompat.STATE_ERROR && mediaMetadata != null) {
                    String text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION);
                    String url = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                    viewStubHelper.show(text, playState.mediaId, url);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {

        }
    };

    public static void launch(Context context, String mediaId) {
        Intent intent = new Intent(context, VideoPlayerFullScreenActivity.class);
        intent.putExtra("phoenix.intent.extra.MEDIA_ID", mediaId);
        // NEW_TASK allows launching from a non-activity context. SINGLE_TOP sends repeat launches
        // to onNewIntent while this screen is on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.pl);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keeps the video's playback controller: home (or back) while it plays goes on in the
        // floating window.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new FeedVideoDetailPlaybackHolderFragment(), "playback").commitNow();
        }

        ViewStub viewStub = (ViewStub) findViewById(R.id.a_3);
        viewStubHelper = new PlayerErrorView(viewStub);

        // Connected once here and disconnected in onDestroy. The callback is registered when the
        // controller arrives.
        mediaConnector = new MediaConnector(this.getApplicationContext(), this);
        mediaConnector.connect(getApplicationContext());

        // The first intent takes the same path as later ones, so a media id is handled the same
        // way either way.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        mediaConnector.disconnect(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyPlaybackState();
    }

    @Override
    protected void onPause() {
        WindowPlayerHelper.onActivityFinishing(this);
        super.onPause();
        // State is recorded before any pause below. An entry playing at this point is saved as
        // PLAYING, so onResume resumes it.
        savePlaybackState();

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        // Only playing, uncompleted media from a non-music session is paused. A missing flag
        // counts as music, so nothing is paused then.
        if (!playState.playbackCompleted && playState.playbackState == PlaybackStateCompat.STATE_PLAYING) {
            if (mediaController != null) {
                Bundle extras = mediaController.getExtras();
                if (extras != null) {
                    if (!extras.getBoolean("IS_MUSIC_PLAYLIST", true)) {
                        mediaController.getTransportControls().pause();
                    }
                    // if play list of music, never change playback state or closed
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        String mediaId = extras.getString("phoenix.intent.extra.MEDIA_ID");
        if (mediaId != null) {
            // A fresh State clears applied and mediaMatched. Starting as PLAYING makes
            // applyPlaybackState start the new media.
            playState = new State();
            playState.mediaId = mediaId;
            playState.playbackState = PlaybackStateCompat.STATE_PLAYING;
            // Does nothing until the controller is connected; onMediaControllerConnected applies
            // the state then.
            applyPlaybackState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only part of State is written to the parcel. applied and mediaMatched come back false
        // after a restore.
        outState.putParcelable("KEY_STATE", playState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        State playState = savedInstanceState.getParcelable("KEY_STATE");
        if (playState != null) {
            this.playState = playState;
            applyPlaybackState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackScreen("/videoplayer");
    }

    @Override
    public void onMediaControllerConnected(MediaControllerCompat mediaController) {
        MediaControllerCompat.setMediaController(this, mediaController);
        if (mediaController != null) {
            mediaController.registerCallback(playbackCallback);
            applyPlaybackState();
        }
    }

    @Override
    public void onMediaControllerDisconnected() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController != null) {
            mediaController.unregisterCallback(playbackCallback);
        }
    }

    private MediaControllerCompat.TransportControls getTransportControls() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController != null) {
            return mediaController.getTransportControls();
        }
        return null;
    }

    private void savePlaybackState() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController == null) return;
        PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        if (playbackState == null) return;
        MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
        if (mediaMetadata == null) return;
        // Clearing applied makes the next onResume apply the saved state again.
        playState.applied = false;
        playState.mediaId = mediaMetadata.getDescription().getMediaId();
        playState.position = playbackState.getPosition();
        playState.playbackState = playbackState.getState();
        Bundle extras = mediaController.getExtras();
        // A missing extras bundle or flag counts as not completed.
        playState.playbackCompleted = extras != null && extras.getBoolean("IS_PLAYBACK_COMPLETED");
    }

    /**
     * Runs once per saved or new state. An early return leaves applied false, so a later call, for
     * example on controller connect, tries again.
     */
    private void applyPlaybackState() {
        if (playState.applied) return;
        if (TextUtils.isEmpty(playState.mediaId)) return;
        MediaControllerCompat.TransportControls transportControls = getTransportControls();
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (transportControls == null || mediaController == null) {
            return;
        }
        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata == null || !TextUtils.equals(metadata.getDescription().getMediaId(), playState.mediaId)) {
            // For a different or unknown media item, playback starts from the id; the saved state
            // and position are not used.
            transportControls.playFromMediaId(playState.mediaId, null);
        } else {
            // same media
            if (!playState.playbackCompleted && playState.playbackState == PlaybackStateCompat.STATE_PLAYING) {
                transportControls.play();
            } else if (playState.playbackState == PlaybackStateCompat.STATE_PAUSED) {
                transportControls.pause();
            }
            // -1 means no position was recorded, so no seek happens.
            if (playState.position > -1) {
                transportControls.seekTo(playState.position);
            }
        }
        playState.applied = true;
    }

    /**
     * Snapshot of what this screen should show. It is saved on pause and across recreation, then
     * applied to the session.
     */
    static class State implements Parcelable {
        public boolean applied = false;
        public String mediaId = "";
        public int playbackState = PlaybackStateCompat.STATE_NONE;
        public long position = -1;
        public boolean playbackCompleted = false;
        public boolean mediaMatched = false;

        public State() {
        }

        /**
         * The read order must match writeToParcel: string, int, long, then an int of 1 for
         * completed.
         */
        private State(Parcel in) {
            applied = false;
            mediaId = in.readString();
            playbackState = in.readInt();
            position = in.readLong();
            playbackCompleted = in.readInt() == 1;
        }

        /*
         * Parcelable
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mediaId);
            dest.writeInt(playbackState);
            dest.writeLong(position);
            dest.writeInt(playbackCompleted ? 1 : 0);
        }

        public static final Parcelable.Creator<State> CREATOR
                = new Parcelable.Creator<State>() {

            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
