/*
 * Drives the music bar from a media session. connect() asks MediaConnector for a controller, and
 * onMediaControllerConnected registers the callback. From then on, every playback-state or
 * metadata change runs refresh(), which decides visibility and fills the title and play/pause
 * text. disconnect() and onMediaControllerDisconnected unregister the callback and drop the
 * controller, and refresh() then hides the bar. The controller field is the shared state; it is
 * null before connection and after disconnection.
 */
package com.alvatix.premium.views.playback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.premium.NavigationManager;

import app.download.MediaConnector;
import app.download.MusicBarHelper;

/**
 * The bar under My files that shows the track the music player is on, with play/pause; a tap on
 * the title opens the player. It shows only while a music track is playing or paused.
 */
public class MusicPlaybackControlBarView extends LinearLayout implements MediaConnector.Listener {
    private final TextView titleView;
    private final TextView playPauseView;
    private final MediaConnector connector;
    /**
     * Set only between the connected and disconnected callbacks. Every user of it checks for null.
     */
    private MediaControllerCompat controller;

    private final MediaControllerCompat.Callback callback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            refresh();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            refresh();
        }
    };

    public MusicPlaybackControlBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        // A weight of 1 with zero width lets the title take all the space the play/pause text
        // leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        playPauseView = new TextView(context);
        addView(playPauseView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The connector is built with the application context so that it does not hold on to the
        // hosting activity.
        connector = new MediaConnector(context.getApplicationContext(), this);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.openMusicPlayer(getContext());
            }
        });
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller == null || controller.getPlaybackState() == null) {
                    return;
                }
                // Only STATE_PLAYING leads to pause. Paused, stopped or any other state sends
                // play.
                if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    controller.getTransportControls().pause();
                } else {
                    controller.getTransportControls().play();
                }
            }
        });
        // The bar starts hidden until refresh() finds an active track.
        setVisibility(GONE);
    }

    public void connect() {
        connector.connect(getContext().getApplicationContext());
    }

    public void disconnect() {
        connector.disconnect(getContext().getApplicationContext());
    }

    @Override
    public void onMediaControllerConnected(MediaControllerCompat mediaController) {
        controller = mediaController;
        // The callback is registered before refresh(), so the first picture and every later change
        // go through the same path.
        controller.registerCallback(callback);
        refresh();
    }

    @Override
    public void onMediaControllerDisconnected() {
        if (controller != null) {
            controller.unregisterCallback(callback);
            controller = null;
        }
        refresh();
    }

    /**
     * Called by the callback, by the connection changes and from outside.
     */
    public void refresh() {
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        MediaMetadataCompat metadata = controller == null ? null : controller.getMetadata();
        Bundle extras = controller == null ? null : controller.getExtras();
        // The bar counts as active only with a state and metadata, a playing or paused state, and
        // no IS_MUSIC_PLAYLIST extra set to false. A missing extras bundle or a missing key counts
        // as music.
        boolean active = state != null && metadata != null
                && (state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_PAUSED)
                && (extras == null || extras.getBoolean("IS_MUSIC_PLAYLIST", true));
        // Even an active track stays hidden while MusicBarHelper reports the bar disabled. The
        // texts below are still updated, so they are current when the bar is next shown.
        setVisibility(active && MusicBarHelper.isMusicBarEnabled() ? VISIBLE : GONE);
        if (active) {
            titleView.setText(metadata.getDescription().getTitle());
            playPauseView.setText(state.getState() == PlaybackStateCompat.STATE_PLAYING
                    ? com.wandoujia.rpc.R.string.pause : com.wandoujia.rpc.R.string.play);
        }
    }
}
