package app.download;

import com.alvatix.taskManager.datasets.TaskInfo;

/**
 * A downloaded file as the upgrade flow checks it: where it is and what it should be.
 */
public class DownloadTaskInfo {
    public final long taskId;
    public long fileSize;
    public String fileMd5;
    public String fileCategory;
    public String source;
    public TaskInfo.ContentType contentType;
    private String packageName;
    private String fileName;
    private String savePath;

    public DownloadTaskInfo(long taskId) {
        this.taskId = taskId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }
}
