package app.download;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Loads exactly the preload budget: maxCacheBytes, or the range length when the host serves
 * ranges and it is smaller.
 */
public class ExactCacheLoader extends CacheLoader {
    private final long maxCacheBytes;
    private final long rangeLength;

    public ExactCacheLoader(long maxCacheBytes, long rangeLength, Uri uri, DataSource dataSource, String cacheKey) {
        super(uri, dataSource, cacheKey);
        this.maxCacheBytes = maxCacheBytes;
        this.rangeLength = rangeLength;
    }

    @Override
    long bytesToLoad() {
        return rangeLength > 0 ? Math.min(rangeLength, maxCacheBytes) : maxCacheBytes;
    }
}
