package com.alvatix.player_guide;

import android.view.View;

/**
 * Stand-in for the player-guide promotion service (cards and pops that promote a partner player
 * app in My files). Not served here: the guide never shows, so clicks and dismissals have nothing
 * to act on.
 */
public interface IPlayerGuide {
    boolean shouldShow(PlayerGuideAdPos pos);

    boolean shouldShow(PlayerGuideAdPos pos, View view);

    void show(PlayerGuideAdPos pos);

    void onGuideClicked(PlayerGuideAdPos pos);

    void onGuideDismissed(PlayerGuideAdPos pos);

    /** The guide of this build: shows nowhere. */
    IPlayerGuide NONE = new IPlayerGuide() {
        public boolean shouldShow(PlayerGuideAdPos pos) { return false; }
        public boolean shouldShow(PlayerGuideAdPos pos, View view) { return false; }
        public void show(PlayerGuideAdPos pos) { }
        public void onGuideClicked(PlayerGuideAdPos pos) { }
        public void onGuideDismissed(PlayerGuideAdPos pos) { }
    };
}
