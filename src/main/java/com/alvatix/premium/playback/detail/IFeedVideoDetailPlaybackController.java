/*
 * Joins the feed playback controller and detail playback control contracts into one type, adding
 * no members.
 */
package com.alvatix.premium.playback.detail;

import com.alvatix.mixed_list.player.feed.IFeedPlaybackController;

import app.download.DetailPlaybackControl;

public interface IFeedVideoDetailPlaybackController extends IFeedPlaybackController, DetailPlaybackControl {
}
