package com.wandoujia.base.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Locale;

public class TextUtil {
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** A byte count as "512B", "1.5KB", "20.3MB"... */
    public static String formatSizeInfo(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + SIZE_UNITS[0];
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, SIZE_UNITS[unit]);
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTimeMillis(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatElapsedTime(long millis) {
        return DateUtils.formatElapsedTime(Math.max(millis, 0) / 1000);
    }

    /** "m:ss" or "h:mm:ss" back to milliseconds; 0 for an empty or malformed text. */
    public static long parseFormatTimeForMilliseconds(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        long seconds = 0;
        try {
            for (String part : text.trim().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }
}
