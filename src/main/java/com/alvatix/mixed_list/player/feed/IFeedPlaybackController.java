package com.alvatix.mixed_list.player.feed;

import android.content.Intent;

import com.alvatix.exoplayer.impl.VideoDetailInfo;

import app.download.MediaContainer;

/** The video playing on a page: what it is, where it shows, and handing it to the floating window. */
public interface IFeedPlaybackController {
    VideoDetailInfo getVideoInfo();

    boolean isPlaying();

    MediaContainer getMediaContainer();

    /** Lets go of the video in container; intent (to the window) gets where it was. */
    void transferToWindow(MediaContainer container, Intent intent, boolean needPermission);
}
