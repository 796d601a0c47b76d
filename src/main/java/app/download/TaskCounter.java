package app.download;

import com.wandoujia.base.utils.RxBus;

/**
 * The number of downloads running or waiting; a change is announced on RxBus (event 1058).
 */
public class TaskCounter {
    private static final TaskCounter INSTANCE = new TaskCounter();
    private volatile int taskCount;

    public static TaskCounter getInstance() {
        return INSTANCE;
    }

    public int getTaskCount() {
        return taskCount;
    }

    void refresh() {
        int count = DownloadTaskManager.getRunningCount();
        if (count != taskCount) {
            taskCount = count;
            RxBus.getInstance().send(new RxBus.Event(1058));
        }
    }
}
