/*
 * Keeps the format chooser's URL, its VideoInfo and the VideoInfoExtractTask that produces it, and
 * links the task to a lifecycle. startExtract builds a task from contentUrl when none was set,
 * attaches the listener and runs the task only while it is still pending. resolveVideoInfo copies
 * the task's result once extraction has finished. On ON_DESTROY an unfinished task is cancelled.
 * When no task has been set, contentUrl must be set before startExtract.
 */
package com.alvatix.premium.dialog.choose_format;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.AsyncTask;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.app.PhoenixApplication;

import app.download.VideoInfoExtractTask;

/**
 * Holds the chooser's URL, its video info and the extraction task that fills it in.
 */
public class ChooseFormatExtractTaskWrapper implements LifecycleObserver {
    private final VideoInfoExtractTask.Listener listener;
    private String contentUrl;
    private VideoInfo videoInfo;
    private VideoInfoExtractTask task;

    public ChooseFormatExtractTaskWrapper(VideoInfoExtractTask.Listener listener) {
        this.listener = listener;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setExtractTask(VideoInfoExtractTask task) {
        this.task = task;
    }

    /** Starts (or follows) extraction unless the info is already there. */
    public void startExtract() {
        // Info already present, whether set directly or resolved from the task, means no
        // extraction is needed.
        if (videoInfo != null) {
            return;
        }
        if (task == null) {
            task = new VideoInfoExtractTask(PhoenixApplication.getExtractor(), contentUrl);
        }
        // The listener is attached even to a task passed in through setExtractTask that may
        // already be running, so that task's results still reach it.
        task.setListener(listener);
        // An AsyncTask can run only once, so a task that is running or finished is followed, not
        // started again.
        if (task.getStatus() == AsyncTask.Status.PENDING) {
            task.startTask();
        }
    }

    /** Runs extraction again; false while a run is still going. */
    public boolean restartExtract() {
        if (isTaskRunning()) {
            return false;
        }
        // Clearing the info lets startExtract pass its early return.
        videoInfo = null;
        // A finished AsyncTask cannot run again, so a new task is built from the old one; with no
        // task, startExtract creates one from contentUrl.
        task = task == null ? null : new VideoInfoExtractTask(task);
        startExtract();
        return true;
    }

    public VideoInfo resolveVideoInfo() {
        // Lazy: the first call after extraction finishes caches the task's info in the field.
        if (videoInfo == null && task != null && task.isExtracted()) {
            videoInfo = task.getVideoInfo();
        }
        return videoInfo;
    }

    public boolean isTaskRunning() {
        // Running means started (no longer pending) and neither extracted nor cancelled; a task
        // still pending counts as not running.
        return task != null && !task.isExtracted() && !task.isCancelled() && task.getStatus() != AsyncTask.Status.PENDING;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Only an unfinished task is cancelled; a finished one keeps its info for
        // resolveVideoInfo.
        if (task != null && !task.isExtracted()) {
            task.cancel();
        }
    }
}
