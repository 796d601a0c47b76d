/*
 * Drives a page's video through the activity's MediaControllerCompat: every query reads the
 * session's metadata, extras and playback state afresh, and play and pause go out as transport
 * controls. hasActivePlayback gates most other methods, ruling out a missing session, missing
 * metadata, a music playlist and idle states. The host fragment forwards onPause, onResume and
 * onStop, which share the pausedByUser flag so that a resume only restarts a video that the
 * lifecycle paused. In fullscreen the requested orientation follows the device sensor and the
 * video's shape.
 */
package com.alvatix.premium.playback.feed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.exoplayer.impl.VideoPlayInfo;
import com.alvatix.mixed_list.player.feed.IFeedPlaybackController;
import com.alvatix.playerv2.views.PlaybackControlView;
import com.alvatix.playerv2.views.PlaybackView;
import com.alvatix.premium.playback.detail.DeviceOrientationHelper;

import app.download.DetailMediaContainer;
import app.download.MediaContainer;

/**
 * The video of a page, played by the app's player service: the page's media session tells what
 * plays and where, and takes play/pause. A video page (not a music playlist) is its container.
 */
public class FeedPlaybackControllerImpl implements IFeedPlaybackController, DeviceOrientationHelper.DeviceOrientationListener {
    /**
     * The activity whose media controller, window and requested orientation every method here
     * uses.
     */
    private final FragmentActivity activity;
    /** The user paused the video (or gave it to the window), so the page's resume leaves it paused. */
    private boolean pausedByUser;

    public FeedPlaybackControllerImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Null when no media controller is set on the activity, so every caller checks for it.
     */
    private MediaControllerCompat getSession() {
        return MediaControllerCompat.getMediaController(activity);
    }

    /**
     * A missing session or a missing playback state both become STATE_NONE, so callers compare a
     * single int.
     */
    private int getState() {
        MediaControllerCompat session = getSession();
        PlaybackStateCompat state = session == null ? null : session.getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    /**
     * Fullscreen is read from the window's FLAG_FULLSCREEN bit, not from the system UI flags that
     * setImmersiveMode sets.
     */
    public boolean isInFullscreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** A video (not a music playlist) that is loaded and not stopped. */
    public boolean hasActivePlayback() {
        MediaControllerCompat session = getSession();
        if (session == null || session.getMetadata() == null) {
            return false;
        }
        Bundle extras = session.getExtras();
        // A missing extras bundle or a missing IS_MUSIC_PLAYLIST key counts as a music playlist,
        // because getBoolean's default is true. Only an explicit false lets a video through.
        if (extras == null || extras.getBoolean("IS_MUSIC_PLAYLIST", true)) {
            return false;
        }
        // Buffering, paused and the other states count as active; only none, stopped and error do
        // not.
        int state = getState();
        return state != PlaybackStateCompat.STATE_NONE && state != PlaybackStateCompat.STATE_STOPPED
                && state != PlaybackStateCompat.STATE_ERROR;
    }

    @Override
    public boolean isPlaying() {
        // Playing means both an active video and state PLAYING; a music session in PLAYING still
        // returns false.
        return hasActivePlayback() && getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    public MediaContainer getCurrentContainer() {
        if (!hasActivePlayback()) {
            return null;
        }
        // Each call wraps the activity's content view in a new DetailMediaContainer. There is no
        // container while no video is active.
        return new DetailMediaContainer((ViewGroup) activity.findViewById(android.R.id.content));
    }

    @Override
    public MediaContainer getMediaContainer() {
        return getCurrentContainer();
    }

    @Override
    public VideoDetailInfo getVideoInfo() {
        MediaControllerCompat session = getSession();
        MediaMetadataCompat metadata = session == null ? null : session.getMetadata();
        if (metadata == null) {
            return null;
        }
        VideoDetailInfo info = new VideoDetailInfo();
        info.title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        // The session's media ID is taken as the video URL, and the page URL is set to the same
        // value.
        info.videoUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        info.url = info.videoUrl;
        return info;
    }

    public PlaybackView getPlaybackView() {
        MediaContainer container = getCurrentContainer();
        return container == null ? null : PlaybackView.find(container.getContainerView());
    }

    /** Pauses the page's video and writes where it was into the window's intent. */
    @Override
    public void transferToWindow(MediaContainer container, Intent intent, boolean needPermission) {
        MediaControllerCompat session = getSession();
        PlaybackStateCompat state = session == null ? null : session.getPlaybackState();
        VideoPlayInfo playInfo = intent.getParcelableExtra("video_play_info");
        // The position is written only when the intent already carries a VideoPlayInfo and the
        // session has a state. The info is then put back into the intent.
        if (playInfo != null && state != null) {
            playInfo.position = state.getPosition();
            intent.putExtra("video_play_info", playInfo);
        }
        // Counts as a user pause, so the page's next onResume does not restart the video that went
        // to the window.
        pause(true);
    }

    public void setImmersiveMode(boolean immersive) {
        View decor = activity.getWindow().getDecorView();
        // Immersive hides the status and navigation bars until a swipe brings them back for a
        // moment; false shows the system UI again.
        decor.setSystemUiVisibility(immersive
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                : View.SYSTEM_UI_FLAG_VISIBLE);
        PlaybackView playbackView = getPlaybackView();
        if (playbackView != null) {
            // After the system UI changes, the control view's type is recomputed from the current
            // container and the window's fullscreen flag.
            playbackView.getControlView().setComponentType(getComponentType(getCurrentContainer(), isInFullscreen()));
        }
    }

    public void resume() {
        MediaControllerCompat session = getSession();
        if (session != null && hasActivePlayback() && getState() != PlaybackStateCompat.STATE_PLAYING) {
            session.getTransportControls().play();
        }
    }

    /** Pauses the video; byUser is whether the user (not the page's lifecycle) asked. */
    public void pause(boolean byUser) {
        MediaControllerCompat session = getSession();
        // OR-ed in, so a lifecycle pause (false) never clears a user pause; only onResume resets
        // the flag.
        pausedByUser |= byUser;
        // isPlaying, not only the session, gates the command, so a stopped, paused or music
        // session gets no pause.
        if (session != null && isPlaying()) {
            session.getTransportControls().pause();
        }
    }

    /** In fullscreen the page turns with the device. */
    @Override
    public void onDeviceOrientationChanged(DeviceOrientationHelper.DeviceOrientation orientation) {
        // Outside fullscreen, sensor changes are ignored and the requested orientation stays as it
        // was.
        if (!isInFullscreen()) {
            return;
        }
        switch (orientation) {
            case LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case REVERSE_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    /** The video's size is known: a wide video in fullscreen turns the page. */
    public void onVideoSizeChanged(int width, int height) {
        // For example, a 1920x1080 video in fullscreen requests sensor landscape. A 720x1280
        // video, or any video outside fullscreen, leaves the orientation alone.
        if (isInFullscreen() && width > height) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    protected PlaybackControlView.ComponentType getComponentType(MediaContainer mediaContainer, boolean fullscreen) {
        // Fullscreen takes precedence over the container type. Otherwise a DetailMediaContainer,
        // like the one getCurrentContainer returns, gives DETAIL, and any other container gives
        // FEED.
        if (fullscreen) {
            return PlaybackControlView.ComponentType.FULLSCREEN;
        }
        return mediaContainer instanceof DetailMediaContainer
                ? PlaybackControlView.ComponentType.DETAIL : PlaybackControlView.ComponentType.FEED;
    }

    /** A new video comes: the page follows the sensor again. */
    public void reset() {
        // UNSPECIFIED drops any orientation that the fullscreen handlers requested.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    protected void onPause() {
        // A video that no longer plays when the page pauses was paused by the user.
        pausedByUser |= !isPlaying();
        // pause(false) leaves pausedByUser as it was just computed.
        pause(false);
    }

    protected void onResume() {
        // Plays again only when the lifecycle made the pause. The flag is then cleared so the next
        // pause and resume start fresh.
        if (!pausedByUser) {
            resume();
        }
        pausedByUser = false;
    }

    protected void onStop() {
        // Does nothing when the video is already paused, because pause checks isPlaying.
        pause(false);
    }
}
