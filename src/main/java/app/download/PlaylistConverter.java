package app.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns query results into the items that the lists show.
 */
public final class PlaylistConverter {

    /** Audios then videos, each item keeping the playlist it came from. */
    public static List<MediaItem> mergePlaylists(MediaQueryResult result) {
        List<MediaItem> items = new ArrayList<>();
        for (MediaDetail detail : result.audios) {
            items.add(new MediaItem(result.audioPlaylistId, detail));
        }
        for (MediaDetail detail : result.videos) {
            items.add(new MediaItem(result.videoPlaylistId, detail));
        }
        return items;
    }

    /** Drops the items whose detail is gone, so that every row has a file behind it. */
    public static List<MediaItem> toMediaItems(List<MediaItem> merged) {
        List<MediaItem> items = new ArrayList<>(merged.size());
        for (MediaItem item : merged) {
            if (item.getDetail() != null) {
                items.add(item);
            }
        }
        return items;
    }
}
