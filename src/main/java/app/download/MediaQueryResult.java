/*
 * Carries the result of one playlist media query: the audio rows and the video rows, each next to
 * the id of the playlist it was read from.
 */
package app.download;

import java.util.List;

/**
 * The audio and the video rows that DataManager.queryPlaylistMedia found.
 */
public class MediaQueryResult {
    public final long audioPlaylistId;
    public final List<MediaDetail> audios;
    public final long videoPlaylistId;
    public final List<MediaDetail> videos;

    public MediaQueryResult(long audioPlaylistId, List<MediaDetail> audios,
                            long videoPlaylistId, List<MediaDetail> videos) {
        this.audioPlaylistId = audioPlaylistId;
        // The lists are kept as passed in, so whoever built this result still shares them.
        this.audios = audios;
        this.videoPlaylistId = videoPlaylistId;
        this.videos = videos;
    }
}
