package app.download;

/**
 * How much of a video to preload.
 */
public final class RangeUtil {
    private static final long DEFAULT_RANGE = 1024 * 1024;

    private RangeUtil() {
    }

    /** Bytes preloaded from the start of a video when nothing else decides it. */
    public static long getDefaultRange() {
        return DEFAULT_RANGE;
    }
}
