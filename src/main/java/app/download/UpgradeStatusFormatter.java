/*
 * Turns a file path into a log string. A null path or a missing file gives "UpgradeFileMissing";
 * otherwise the string holds the file's name and byte length, so a 2048-byte a.apk gives
 * "UpgradeDownloaded:a.apk:2048".
 */
package app.download;

import java.io.File;

/**
 * Describes a downloaded upgrade file for the log.
 */
public final class UpgradeStatusFormatter {

    private UpgradeStatusFormatter() {
    }

    public static String describe(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists()) {
            return "UpgradeFileMissing";
        }
        return "UpgradeDownloaded:" + file.getName() + ":" + file.length();
    }
}
