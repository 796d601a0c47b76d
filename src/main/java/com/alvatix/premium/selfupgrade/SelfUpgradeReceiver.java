package com.alvatix.premium.selfupgrade;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.alvatix.taskManager.datasets.TaskInfo;

import app.download.ApkInstaller;
import app.download.TaskStore;

/**
 * The self-upgrade broadcasts: the alarm's re-check, and the notification's "open the downloaded
 * APK" (its data ends with the download task's id).
 */
public class SelfUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("phoenix.intent.action.CHECK_SELF_UPGRADE".equals(action)) {
            CheckSelfUpgradeManager.checkUpgradeInBackground();
        } else if ("phoenix.intent.action.DOWNLOAD_OPEN_SELF_UPGRADE_APK".equals(action) && intent.getData() != null) {
            TaskInfo task = TaskStore.getTaskInfo(ContentUris.parseId(intent.getData()));
            if (task != null) {
                ApkInstaller.install(context, task.getFilePath());
            }
        }
    }
}
