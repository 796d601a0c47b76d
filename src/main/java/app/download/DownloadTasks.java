/*
 * Thin entry points for the task list. Lookups go straight to TaskStore, and deletes keep the
 * files on disk. A PAUSED status goes through DownloadTaskManager.pause so a running worker is
 * cancelled; any other status is only stored and announced, starting nothing.
 */
package app.download;

import com.alvatix.taskManager.TaskMessageCenter;
import com.alvatix.taskManager.datasets.TaskInfo;

/**
 * Task-list operations by key and id, over TaskStore and DownloadTaskManager.
 */
public class DownloadTasks {
    public static TaskInfo getTaskByKey(String key) {
        return TaskStore.getTaskByKey(key);
    }

    public static void deleteTasks(long[] ids) {
        for (long id : ids) {
            DownloadTaskManager.delete(id, false);
        }
    }

    public static void updateTaskStatus(long id, TaskInfo.TaskStatus status) {
        if (status == TaskInfo.TaskStatus.PAUSED) {
            DownloadTaskManager.pause(id);
            return;
        }
        TaskInfo task = TaskStore.getTaskInfo(id);
        if (task != null) {
            task.status = status;
            TaskStore.save(task);
            TaskMessageCenter.getInstance().notifyUpdated(task);
        }
    }
}
