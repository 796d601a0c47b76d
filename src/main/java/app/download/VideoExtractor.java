package app.download;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;

import java.util.List;

/**
 * Turns a page or media URL into a VideoInfo with its formats.
 */
public interface VideoExtractor {
    boolean isSupported(String url);

    boolean isKnownSite(String url);

    boolean canExtract(String url);

    /**
     * Blocks; returns null when nothing could be extracted. cacheTime (seconds) > 0 allows a
     * cached result.
     */
    VideoInfo extract(String url, String cookie, boolean forceRefresh, boolean fromPlayer, ExtractCallback callback,
                      String from, String purpose, long cacheTime);
}
