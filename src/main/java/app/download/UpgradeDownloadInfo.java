/*
 * Describes an upgrade download by its task id and saved path; the file size is read from disk
 * once, at construction.
 */
package app.download;

import java.io.File;

/**
 * A finished (or failed) upgrade download: its task and file.
 */
public class UpgradeDownloadInfo {
    public final long taskId;
    public long fileSize;
    public String fileMd5;
    public String fileCategory = "apk";
    public String source = "self_upgrade";
    private final String savePath;

    public UpgradeDownloadInfo(long taskId, String savePath) {
        this.taskId = taskId;
        this.savePath = savePath;
        // File.length gives 0 when the file is missing, and this value is not refreshed later.
        this.fileSize = new File(savePath).length();
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return new File(savePath).getName();
    }
}
