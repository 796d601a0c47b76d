package com.alvatix.player_guide;

/**
 * Stand-in for the player-guide promotion service: the places where a guide may show.
 */
public enum PlayerGuideAdPos {
    ACTIONBAR,
    MY_FILES_DOWNLOAD,
    MY_FILES_MUSIC,
    MY_FILES_VIDEO,
    MY_FILES_PLAYLIST,
    CHOOSE_PLAYER_VIDEO,
    CHOOSE_PLAYER_AUDIO,
    HOT_SEARCH
}
