package com.alvatix.media.model;

/**
 * A playlist row of the media library: its id and its name.
 */
public class Playlist {
    private final long id;
    private final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
