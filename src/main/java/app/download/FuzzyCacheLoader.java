/*
 * A CacheLoader whose target is length bytes, capped by rangeLength when that is positive. It
 * counts the target as done when the cache already holds that whole span under cacheKey, and
 * otherwise falls back to the base class's cached-byte count. resolveFormat is a separate static
 * helper that asks the app's extractor to split the info's formats.
 */
package app.download;

import android.net.Uri;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.videoPlayer.preload.PreloadFormat;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

/**
 * Loads about the wanted length: what the cache already holds for the key counts, so only the rest
 * is fetched.
 */
public class FuzzyCacheLoader extends CacheLoader {
    private final long length;
    private final long rangeLength;
    private final Cache cache;
    private final String cacheKey;

    public FuzzyCacheLoader(Uri uri, long length, long rangeLength, Cache cache, DataSource dataSource, String cacheKey) {
        super(uri, dataSource, cacheKey);
        this.length = length;
        this.rangeLength = rangeLength;
        this.cache = cache;
        this.cacheKey = cacheKey;
    }

    /** The audio stream that goes with the video, when the video's streams come split; else null. */
    public static Format resolveFormat(VideoDetailInfo video, VideoInfo info) {
        VideoExtractor extractor = PhoenixApplication.getExtractor();
        if (info.getPreloadFormat() instanceof PreloadFormat && extractor.supports((PreloadFormat) info.getPreloadFormat())) {
            Format[] streams = extractor.extract(info.getPreloadFormat(), info.getFormats());
            if (streams.length == 2) {
                return streams[1];
            }
        }
        return null;
    }

    @Override
    long bytesToLoad() {
        // For example, length 1,000,000 with rangeLength 300,000 gives 300,000, while a
        // rangeLength of 0 or below gives the full 1,000,000.
        return rangeLength > 0 ? Math.min(rangeLength, length) : length;
    }

    @Override
    public long cachedBytes() throws java.io.IOException {
        long wanted = bytesToLoad();
        // Only a fully cached span starting at byte 0 takes this shortcut; a partial hit, or a
        // target of 0 or below, leaves the count to super.
        if (wanted > 0 && cache.isCached(cacheKey, 0, wanted)) {
            return wanted;
        }
        return super.cachedBytes();
    }
}
