package app.download;

/**
 * The number of downloads running or waiting in the whole app.
 */
public final class TaskCountHelper {
    public static int getGlobalTaskCount() {
        return DownloadTaskManager.getRunningCount();
    }
}
