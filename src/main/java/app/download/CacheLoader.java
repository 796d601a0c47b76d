package app.download;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * Reads the start of a stream through a (caching) data source, so it lands in the player's cache.
 */
public abstract class CacheLoader {
    private final Uri uri;
    private final DataSource dataSource;
    private final String cacheKey;
    private volatile boolean cancelled;

    CacheLoader(Uri uri, DataSource dataSource, String cacheKey) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.cacheKey = cacheKey;
    }

    /** How many bytes from the start to load; C.LENGTH_UNSET for the whole stream. */
    abstract long bytesToLoad();

    /** Loads the bytes and returns how many were read (stopping early when cancelled). */
    public long cachedBytes() throws IOException {
        long wanted = bytesToLoad();
        long read = 0;
        try {
            dataSource.open(new DataSpec(uri, 0, wanted, cacheKey));
            byte[] buf = new byte[16 * 1024];
            while (!cancelled && (wanted == C.LENGTH_UNSET || read < wanted)) {
                int max = wanted == C.LENGTH_UNSET ? buf.length : (int) Math.min(buf.length, wanted - read);
                int n = dataSource.read(buf, 0, max);
                if (n == C.RESULT_END_OF_INPUT) {
                    break;
                }
                read += n;
            }
        } finally {
            dataSource.close();
        }
        return read;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
