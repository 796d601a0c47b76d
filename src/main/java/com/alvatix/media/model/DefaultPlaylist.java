package com.alvatix.media.model;

/**
 * The playlists that the media library always has. ALL_AUDIOS and ALL_VIDEOS hold every audio and
 * video file that the library knows; FAVORITE_AUDIOS holds what the user added.
 */
public enum DefaultPlaylist {
    ALL_AUDIOS(1L),
    ALL_VIDEOS(2L),
    FAVORITE_AUDIOS(3L);

    private final Playlist playlist;

    DefaultPlaylist(long id) {
        this.playlist = new Playlist(id, name());
    }

    public long getId() {
        return playlist.getId();
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
