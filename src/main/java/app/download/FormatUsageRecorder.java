/*
 * Keeps one counter per label in GuidePrefs' shared prefs, keyed "format_usage_" plus the label;
 * record reads the current count through getCount and writes it back plus one.
 */
package app.download;

import com.alvatix.extractor.pluginlib.models.Format;

/**
 * Counts how often each format label is chosen for download.
 */
public class FormatUsageRecorder {
    private static final String PREFIX = "format_usage_";

    public static void record(Format format) {
        String key = PREFIX + format.getLabel();
        GuidePrefs.getPrefs().edit().putInt(key, getCount(format) + 1).apply();
    }

    public static int getCount(Format format) {
        return GuidePrefs.getPrefs().getInt(PREFIX + format.getLabel(), 0);
    }
}
