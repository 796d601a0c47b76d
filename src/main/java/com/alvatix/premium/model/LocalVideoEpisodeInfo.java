package com.alvatix.premium.model;

import java.io.Serializable;

/**
 * One downloaded episode file of a local album; unread until it has been played.
 */
public class LocalVideoEpisodeInfo implements Serializable {
    private final String filePath;
    private boolean played;

    public LocalVideoEpisodeInfo(String filePath, boolean played) {
        this.filePath = filePath;
        this.played = played;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean unread() {
        return !played;
    }
}
