/*
 * start queues the APK with DownloadTaskManager under a versioned file name, then listens on
 * TaskMessageCenter for updates to that task id. A FINISH or ERROR update, or the task's removal,
 * ends the wait: the listener unregisters itself and reports through the callback. A config with
 * no APK URL reports failure at once, and nothing is queued.
 */
package app.download;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.selfupgrade.incremental_upgrade.IUpgradeDownloader;
import com.alvatix.premium.selfupgrade.incremental_upgrade.UpgradeConfig;
import com.alvatix.taskManager.TaskMessageCenter;
import com.alvatix.taskManager.datasets.TaskInfo;

import java.io.File;

/**
 * Downloads an upgrade's APK with the download manager and reports the result once the task
 * finishes or fails.
 */
public class UpgradeDownloadTask {

    public interface Callback {
        void onDownloadResult(boolean isSuccess, IUpgradeDownloader.DownloadMode downloadMode,
                              String expectedVersion, UpgradeDownloadInfo downloadInfo, UpgradeConfig config);
    }

    public void start(final IUpgradeDownloader.DownloadMode downloadMode, final UpgradeConfig config,
                      final Callback callback) {
        // With no config there is also no version, so the failure is reported with null for it.
        if (config == null || config.meta == null || config.meta.apkUrl == null) {
            callback.onDownloadResult(false, downloadMode, config == null ? null : config.getVersion(), null, config);
            return;
        }
        File dir = new File(Config.getRootDir(), "app");
        // For example, version 5.2.1 gives upgrade-5.2.1.apk in the app folder under the root
        // directory.
        String fileName = "upgrade-" + config.getVersion() + ".apk";
        final TaskInfo task = DownloadTaskManager.add(config.meta.apkUrl, dir.getAbsolutePath(), fileName,
            config.getUpdateTitle(), "application/vnd.android.package-archive",
            "self_upgrade|" + config.getVersion(), "self_upgrade");
        TaskMessageCenter.getInstance().addListener(new TaskMessageCenter.Listener() {
            @Override
            public void onTaskUpdated(TaskInfo updated) {
                // Updates for other tasks, and states other than the two end states, are ignored.
                if (updated.id != task.id || (updated.status != TaskInfo.TaskStatus.FINISH
                    && updated.status != TaskInfo.TaskStatus.ERROR)) {
                    return;
                }
                TaskMessageCenter.getInstance().removeListener(this);
                // An ERROR result still comes with an UpgradeDownloadInfo, built from whatever
                // path the task holds.
                boolean success = updated.status == TaskInfo.TaskStatus.FINISH;
                callback.onDownloadResult(success, downloadMode, config.getVersion(),
                    new UpgradeDownloadInfo(updated.id, updated.getFilePath()), config);
            }

            @Override
            public void onTaskAdded(TaskInfo added) {
            }

            @Override
            public void onTaskProgress(TaskInfo progress) {
            }

            @Override
            public void onTaskFinished(long taskId) {
            }

            @Override
            public void onTaskRemoved(long taskId) {
                // A removed task counts as a failure and comes with no download info.
                if (taskId != task.id) {
                    return;
                }
                TaskMessageCenter.getInstance().removeListener(this);
                callback.onDownloadResult(false, downloadMode, config.getVersion(), null, config);
            }
        });
    }
}
