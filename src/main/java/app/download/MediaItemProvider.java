package app.download;

/**
 * An adapter that can give the media item at a position (null when there is none).
 */
public interface MediaItemProvider {
    MediaItem getItem(int position);
}
