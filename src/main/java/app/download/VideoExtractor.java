package app.download;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;

import com.alvatix.videoPlayer.preload.PreloadFormat;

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

    /** Whether the format's stream comes split (video and audio apart) so extract(Format, List) applies. */
    boolean supports(PreloadFormat format);

    /** The streams to load for a split format: its video and its audio, picked from formats. */
    Format[] extract(Format format, List<Format> formats);
}
