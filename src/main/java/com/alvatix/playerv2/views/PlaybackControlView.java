package com.alvatix.playerv2.views;

import android.content.Context;
import android.widget.FrameLayout;

/** The controls over a playing video; which set shows depends on where the video is. */
public class PlaybackControlView extends FrameLayout {
    public enum ComponentType {
        FEED, DETAIL, FULLSCREEN, IMMERSE
    }

    public PlaybackControlView(Context context) {
        super(context);
    }

    public void setComponentType(ComponentType componentType) {
        // Immersed playback shows no controls.
        setVisibility(componentType == ComponentType.IMMERSE ? GONE : VISIBLE);
    }
}
