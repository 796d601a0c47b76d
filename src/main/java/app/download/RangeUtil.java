package app.download;

import android.text.TextUtils;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.premium.configs.Config;

/**
 * How much of a stream to preload, and which hosts serve byte ranges.
 */
public class RangeUtil {
    private static final long DEFAULT_RANGE = 2 * 1024 * 1024;

    /** The preload length of a format: its size up to the configured range (2 MB by default). */
    public static long getRangeLength(Format format) {
        long range = Config.getContentInt("key.preload_range_kb", (int) (DEFAULT_RANGE / 1024)) * 1024L;
        return format.getSize() > 0 ? Math.min(format.getSize(), range) : range;
    }

    /** The part of maxBytes for this stream when an audio stream shares the budget, by size. */
    public static long getRangeLength(Format format, Format audio, long maxBytes) {
        if (audio == null || audio == format || format.getSize() <= 0 || audio.getSize() <= 0) {
            return maxBytes;
        }
        return maxBytes * format.getSize() / (format.getSize() + audio.getSize());
    }

    /** Bytes preloaded from the start of a video when nothing else decides it. */
    public static long getDefaultRange() {
        return DEFAULT_RANGE;
    }

    public static String[] supportHosts() {
        String hosts = Config.getContentString("key.preload_range_hosts", null);
        return TextUtils.isEmpty(hosts) ? null : hosts.split(",");
    }
}
