package com.alvatix.taskManager;

import android.content.Context;

import com.alvatix.plugin.PluginIdentity;
import com.alvatix.taskManager.datasets.TaskInfo;

import app.download.DownloadTaskManager;
import app.download.TaskStore;

/**
 * Runs the downloads that wait for FFmpeg once the FFmpeg plugin is there: WebM tasks left paused
 * are resumed.
 */
public class FfmpegTaskScheduler {
    public static void schedule(Context context) {
        if (!PluginIdentity.FFMPEG.isSupported()) {
            return;
        }
        for (TaskInfo task : TaskStore.getAll()) {
            if (task.status == TaskInfo.TaskStatus.PAUSED && task.mimeType != null && task.mimeType.endsWith("/webm")) {
                DownloadTaskManager.resume(task.id);
            }
        }
    }
}
