package com.alvatix.premium.views.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose music bar (a MusicPlaybackControlBarView child) follows the music player while
 * the listener is registered.
 */
public class FrameLayoutWithMusicBar extends FrameLayout {

    public FrameLayoutWithMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MusicPlaybackControlBarView bar() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MusicPlaybackControlBarView) {
                return (MusicPlaybackControlBarView) child;
            }
        }
        return null;
    }

    public void registerListener() {
        if (bar() != null) {
            bar().connect();
        }
    }

    public void unregisterListener() {
        if (bar() != null) {
            bar().disconnect();
        }
    }

    public void refreshVisibility() {
        if (bar() != null) {
            bar().refresh();
        }
    }

    /** A player state from RxBus 1053: the bar shows again after it. */
    public void updatePlayerState(int state) {
        refreshVisibility();
    }
}
