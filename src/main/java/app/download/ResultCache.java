/*
 * Keeps CachedResult values per URL in an LRU cache limited by maxSize, and drops expired entries
 * when they are read.
 */
package app.download;

import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultCache {
    private final LruCache<String, CachedResult> cache;

    public ResultCache(int maxSize) {
        // LruCache gives each entry a size of 1 by default, so maxSize is the number of URLs kept.
        this.cache = new LruCache<>(maxSize);
    }

    public CachedResult getCached(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        CachedResult cachedResult = this.cache.get(url);
        if (cachedResult != null) {
            // Expiry is checked only on read; an expired entry stays in the cache until it is
            // looked up or evicted.
            if (cachedResult.isExpired()) {
                this.cache.remove(url);
                return null;
            }
            return cachedResult;
        }
        return null;
    }

    public void putResult(String url, CachedResult result) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(result, "result");
        this.cache.put(url, result);
    }

    public void removeResult(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.cache.remove(url);
    }

    public void clearCache() {
        this.cache.evictAll();
    }
}
