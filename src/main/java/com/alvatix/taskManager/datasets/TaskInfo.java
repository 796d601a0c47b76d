/*
 * Holds the mutable record of one download task: its source, type, status, progress counters and
 * output file path. Only filePath is private, behind accessors; every other field is public.
 */
package com.alvatix.taskManager.datasets;

/**
 * One download task as the download manager keeps it (TaskStore persists it).
 */
public class TaskInfo {
    public enum TaskStatus {
        PENDING,
        RUNNING,
        PAUSED,
        FINISH,
        ERROR,
        WARNING
    }

    public enum TaskType {
        UNKNOWN,
        TASK_VIDEO,
        TASK_MP3,
        TASK_M4A,
        TASK_FILE
    }

    public enum ContentType {
        VIDEO,
        AUDIO,
        APK,
        OTHER
    }

    /**
     * The id starts at -1 and keeps that value until it is assigned elsewhere.
     */
    public long id = -1;
    public String taskKey;
    public String url;
    public String title;
    public String mimeType;
    public String source;
    public TaskType taskType = TaskType.UNKNOWN;
    public ContentType contentType = ContentType.OTHER;
    /**
     * New tasks start as PENDING, with taskType UNKNOWN and contentType OTHER unless the
     * constructor sets a type.
     */
    public TaskStatus status = TaskStatus.PENDING;
    /**
     * percent is kept beside the two byte counters and is not computed from them here.
     */
    public int percent;
    public long totalBytes;
    public long downloadedBytes;
    public boolean musicInfoEdited;
    private String filePath;

    public TaskInfo() {
    }

    public TaskInfo(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
