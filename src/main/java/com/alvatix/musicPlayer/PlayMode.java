package com.alvatix.musicPlayer;

import android.content.Context;

import com.mobiu.downloader.R;

/**
 * How the music player goes on after a track: loop the list, pick at random, or repeat the track.
 * The code is what Config stores.
 */
public enum PlayMode {
    ALL_LOOP(0, R.string.play_mode_all_loop),
    RANDOM(1, R.string.play_mode_random),
    SINGLE_LOOP(2, R.string.play_mode_single_loop);

    public static final PlayMode DEFAULT_PLAY_MODE = ALL_LOOP;

    private final int code;
    private final int descriptionRes;

    PlayMode(int code, int descriptionRes) {
        this.code = code;
        this.descriptionRes = descriptionRes;
    }

    public int getCode() {
        return code;
    }

    public String getDescription(Context context) {
        return context.getString(descriptionRes);
    }

    /** An unknown code gives the default mode. */
    public static PlayMode fromInt(int code) {
        for (PlayMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return DEFAULT_PLAY_MODE;
    }

    /** The cycle ALL_LOOP, RANDOM, SINGLE_LOOP, then ALL_LOOP again. */
    public static PlayMode nextPlayMode(PlayMode mode) {
        PlayMode[] modes = values();
        return modes[(mode.ordinal() + 1) % modes.length];
    }
}
