package app.download;

import android.content.Context;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sizes of the app's cache and data folders, their cleaning, and byte counts as text
 * ("1.5" + "MB").
 */
public final class StatValueFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StatValueFormatter() {
    }

    private static int unitIndex(long size) {
        int index = 0;
        double value = size;
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    public static String formatSizeValue(long size) {
        int index = unitIndex(size);
        double value = size / Math.pow(1024, index);
        return index == 0 ? String.valueOf(size) : String.format(Locale.US, "%.1f", value);
    }

    public static String formatSizeUnit(long size) {
        return UNITS[unitIndex(size)];
    }

    public static String formatSize(long size) {
        return formatSizeValue(size) + " " + formatSizeUnit(size);
    }

    /** Bytes of a file, or of every file under a folder but the kept folders in it. */
    private static long sizeOf(File file, File... kept) {
        if (file == null || !file.exists() || Arrays.asList(kept).contains(file)) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child, kept);
            }
        }
        return size;
    }

    /** Deletes what a folder holds, keeping the folder and the kept folders in it. */
    private static boolean deleteChildren(File dir, File... kept) {
        boolean deleted = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (Arrays.asList(kept).contains(child)) {
                    continue;
                }
                if (child.isDirectory()) {
                    deleted &= deleteChildren(child, kept);
                }
                deleted &= child.delete();
            }
        }
        return deleted;
    }

    private static File dataDir(Context context) {
        return new File(context.getApplicationInfo().dataDir);
    }

    /** The download folders, which may lie in the app's data folder (with no external storage). */
    private static File[] keptDirs() {
        List<File> kept = new ArrayList<>();
        kept.add(new File(Config.getRootDir()));
        for (Config.ContentDir dir : new Config.ContentDir[] {
                Config.ContentDir.DOWNLOAD, Config.ContentDir.VIDEO, Config.ContentDir.AUDIO}) {
            String path = Config.getContentDir(dir);
            if (path != null) {
                kept.add(new File(path));
            }
        }
        return kept.toArray(new File[0]);
    }

    public static long getInternalCacheSize(Context context) {
        return sizeOf(context.getCacheDir());
    }

    public static long getExternalCacheSize() {
        return sizeOf(PhoenixApplication.getAppContext().getExternalCacheDir());
    }

    /** Everything in the app's data folder, internal cache included, but what cleanAppData keeps. */
    public static long getAppDataSize(Context context) {
        return sizeOf(dataDir(context), keptDirs());
    }

    public static void cleanInternalCache(Context context) {
        deleteChildren(context.getCacheDir());
    }

    public static void cleanExternalCache() {
        deleteChildren(PhoenixApplication.getAppContext().getExternalCacheDir());
    }

    /**
     * Deletes the app's data folder contents but its native libraries and the download folders
     * that lie in it (with no external storage); true when all went.
     */
    public static boolean cleanAppData(Context context) {
        boolean deleted = true;
        File[] children = dataDir(context).listFiles();
        if (children != null) {
            for (File child : children) {
                if (!"lib".equals(child.getName())) {
                    if (child.isDirectory()) {
                        deleted &= deleteChildren(child, keptDirs());
                    } else {
                        deleted &= child.delete();
                    }
                }
            }
        }
        return deleted;
    }
}
