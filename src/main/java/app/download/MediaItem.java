/*
 * Pairs a media file's detail with the id of the playlist it belongs to; the path accessor gives
 * null instead of failing when no detail was set.
 */
package app.download;

/**
 * A media file as a member of one playlist.
 */
public class MediaItem {
    private final long playlistId;
    private final MediaDetail detail;

    public MediaItem(long playlistId, MediaDetail detail) {
        this.playlistId = playlistId;
        this.detail = detail;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public MediaDetail getDetail() {
        return detail;
    }

    /**
     * Returns the same object as getDetail.
     */
    public MediaDetail getMedia() {
        return detail;
    }

    public String getPath() {
        return detail == null ? null : detail.getFilePath();
    }
}
