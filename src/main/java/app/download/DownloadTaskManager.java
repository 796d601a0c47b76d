/*
 * Runs each task on one shared thread pool. add stores a task and calls start, which marks it
 * PENDING, sizes the pool and submits download; the task's Future stays in RUNNING by id until the
 * worker ends or the task is paused or deleted. download asks for the bytes after what the file
 * already holds and writes them under a throttle shared by all workers. It saves and announces the
 * task on each status or percent change.
 */
package app.download;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.mything.MyThingItem;
import com.alvatix.taskManager.TaskMessageCenter;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.alvatix.util.ProductionEnv;
import com.mobiu.downloader.R;
import com.wandoujia.base.utils.NetworkUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Downloads tasks over HTTP into their file, resuming from what is already on disk, reports progress
 * through TaskMessageCenter, and adds each finished file to the media library. As many run at once
 * as the setting for the network in use allows, together within the speed limit; with "Wi-Fi only"
 * the tasks wait off Wi-Fi. A finished or failed download is told on the download channel.
 */
public class DownloadTaskManager {
    /**
     * Starts with one thread; fitPool resizes it before each submit and on each network change.
     */
    private static final ThreadPoolExecutor EXECUTOR = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    /**
     * Maps a task id to the Future of its submitted worker, from submit until the worker ends,
     * including while the worker waits in the pool's queue.
     */
    private static final Map<Long, Future<?>> RUNNING = new ConcurrentHashMap<>();
    // When the speed limit lets the next bytes in (System.currentTimeMillis).
    private static long nextSlot;

    /** Stores a new task for url into dir/fileName and starts it. */
    public static TaskInfo add(String url, String dir, String fileName, String title, String mimeType, String taskKey, String source) {
        TaskInfo task = new TaskInfo(taskTypeOf(mimeType));
        task.url = url;
        task.title = title;
        task.mimeType = mimeType;
        task.taskKey = taskKey;
        task.source = source;
        task.contentType = mimeType != null && mimeType.startsWith("audio/") ? TaskInfo.ContentType.AUDIO : TaskInfo.ContentType.VIDEO;
        task.setFilePath(new File(dir, fileName).getAbsolutePath());
        TaskStore.save(task);
        TaskMessageCenter.getInstance().notifyAdded(task);
        start(task);
        return task;
    }

    /**
     * audio/mpeg gives TASK_MP3 and audio/mp4 or audio/m4a gives TASK_M4A. Any video/ type gives
     * TASK_VIDEO, and null or anything else, such as "audio/ogg", gives TASK_FILE.
     */
    private static TaskInfo.TaskType taskTypeOf(String mimeType) {
        if (mimeType == null) {
            return TaskInfo.TaskType.TASK_FILE;
        }
        if (mimeType.equals("audio/mpeg")) {
            return TaskInfo.TaskType.TASK_MP3;
        }
        if (mimeType.equals("audio/mp4") || mimeType.equals("audio/m4a")) {
            return TaskInfo.TaskType.TASK_M4A;
        }
        return mimeType.startsWith("video/") ? TaskInfo.TaskType.TASK_VIDEO : TaskInfo.TaskType.TASK_FILE;
    }

    static synchronized void start(final TaskInfo task) {
        // A task already submitted is not submitted twice, which watchNetwork and resume rely on.
        if (RUNNING.containsKey(task.id)) {
            return;
        }
        task.status = TaskInfo.TaskStatus.PENDING;
        TaskStore.save(task);
        fitPool();
        // The Runnable exists before submit returns its Future, so it reads its own Future through
        // this one-slot array.
        final Future<?>[] self = new Future<?>[1];
        self[0] = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    download(task);
                } finally {
                    // After start() has put this task in RUNNING, which a download that ends at once can outrun.
                    synchronized (DownloadTaskManager.class) {
                        // Only this run's entry is removed: if the task was paused and started
                        // again meanwhile, RUNNING holds the newer Future and keeps it.
                        if (RUNNING.get(task.id) == self[0]) {
                            RUNNING.remove(task.id);
                        }
                    }
                    TaskCounter.getInstance().refresh();
                }
            }
        });
        RUNNING.put(task.id, self[0]);
        TaskCounter.getInstance().refresh();
    }

    /** Sizes the pool to the downloads-at-once setting of the network in use. */
    private static synchronized void fitPool() {
        int size = onWifi() ? Config.getWifiDownloadThread() : Config.getDataDownloadThread();
        // ThreadPoolExecutor rejects a core size above the maximum, so growing raises the maximum
        // first and shrinking lowers the core first. For example, going from 2 to 4 sets max 4 and
        // then core 4.
        if (size > EXECUTOR.getMaximumPoolSize()) {
            EXECUTOR.setMaximumPoolSize(size);
            EXECUTOR.setCorePoolSize(size);
        } else {
            EXECUTOR.setCorePoolSize(size);
            EXECUTOR.setMaximumPoolSize(size);
        }
    }

    private static boolean onWifi() {
        return NetworkUtil.isWifiConnected(PhoenixApplication.getAppContext());
    }

    /** On each change of network, fits the pool to it and starts the tasks that wait. */
    public static void watchNetwork(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fitPool();
                // Only PENDING tasks restart, which includes those that returned early off Wi-Fi;
                // start skips any still in RUNNING.
                for (TaskInfo task : TaskStore.getAll()) {
                    if (task.status == TaskInfo.TaskStatus.PENDING) {
                        start(task);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Sleeps as long as bytes take at the speed limit, shared by all downloads (none when -1). */
    private static void throttle(int bytes) {
        long limit = Config.getDownloadSpeedLimit();
        if (limit <= 0) {
            return;
        }
        long wait;
        synchronized (EXECUTOR) {
            long now = System.currentTimeMillis();
            // limit is in bytes per second. Each read reserves bytes*1000/limit ms after the later
            // of now and the last reservation, so parallel downloads queue behind one another
            // within one limit and idle time earns no credit. For example, 65536 bytes at 131072
            // B/s adds 500 ms.
            nextSlot = Math.max(nextSlot, now) + bytes * 1000L / limit;
            wait = nextSlot - now;
        }
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Tells of a finished or failed download while the download channel is on; a tap opens My files' Downloads. */
    private static void postNotification(TaskInfo task) {
        Context context = PhoenixApplication.getAppContext();
        if (!MusicBarHelper.isDownloadChannelEnabled(context)) {
            return;
        }
        Intent open = NavigationManager.createMyThingIntent(context, MyThingItem.DOWNLOAD);
        // The "download" tag with the task id as notification id makes a later notice for the same
        // task replace the earlier one. The id is also the PendingIntent request code, so each
        // task keeps its own tap intent.
        NotificationManagerCompat.from(context).notify("download", (int) task.id,
                new NotificationCompat.Builder(context, "Channel_Id_Download")
                        .setSmallIcon(R.drawable.ic_stat_alvatix)
                        .setContentTitle(task.title)
                        .setContentText(context.getString(task.status == TaskInfo.TaskStatus.FINISH
                                ? R.string.download_success : R.string.download_failed))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, (int) task.id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                        .build());
    }

    private static void download(TaskInfo task) {
        // Returns with the task still PENDING from start, so the next network change through
        // watchNetwork starts it again.
        if (MusicBarHelper.isWifiOnlyEnabled() && !onWifi()) {
            return;
        }
        File file = new File(task.getFilePath());
        HttpURLConnection conn = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Bytes on disk from an earlier run are the resume point; 0 means a whole fetch with
            // no Range header.
            long have = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            // Any non-2xx code, for example 404 or 416, is a failure and lands in the catch block.
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            // A 200 instead of 206 means the server ignored the range and sends the whole file, so
            // writing starts over at byte 0.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                have = 0;
            }
            long length = conn.getContentLengthLong();
            // Content-Length counts only what is sent, so the total adds what is on disk: 3 MB
            // kept plus 2 MB sent gives 5 MB. An unknown length gives -1, and the percent then
            // stays 0.
            task.totalBytes = length < 0 ? -1 : have + length;
            task.downloadedBytes = have;
            task.status = TaskInfo.TaskStatus.RUNNING;
            TaskStore.save(task);
            TaskMessageCenter.getInstance().notifyUpdated(task);
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncates the file to the resume point, dropping the old bytes when the download
                // restarts from 0.
                out.setLength(have);
                out.seek(have);
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // This is checked before each write. pause and delete cancel the Future with
                    // interruption, and a PAUSED status set on this task object also stops the
                    // loop.
                    if (Thread.currentThread().isInterrupted() || task.status == TaskInfo.TaskStatus.PAUSED) {
                        task.status = TaskInfo.TaskStatus.PAUSED;
                        TaskStore.save(task);
                        TaskMessageCenter.getInstance().notifyUpdated(task);
                        return;
                    }
                    out.write(buf, 0, n);
                    throttle(n);
                    task.downloadedBytes += n;
                    // The task is stored and announced only when the whole percent changes, so
                    // there are about a hundred saves per download at most; for example, 1,500,000
                    // of 4,000,000 bytes gives 37.
                    int percent = task.totalBytes > 0 ? (int) (task.downloadedBytes * 100 / task.totalBytes) : 0;
                    if (percent != task.percent) {
                        task.percent = percent;
                        TaskStore.save(task);
                        TaskMessageCenter.getInstance().notifyProgress(task);
                    }
                }
            } finally {
                conn.disconnect();
            }
            task.percent = 100;
            task.status = TaskInfo.TaskStatus.FINISH;
            TaskStore.save(task);
            // A download's task key is its page URL, "|", its media URL (FileNames.buildTaskKey).
            String page = task.taskKey == null || task.taskKey.indexOf('|') <= 0 ? null : task.taskKey.substring(0, task.taskKey.indexOf('|'));
            DataManager.getInstance(PhoenixApplication.getAppContext()).addFile(file.getAbsolutePath(), task.url, task.title, page, UrlUtil2.getHost(page));
            TaskMessageCenter.getInstance().notifyUpdated(task);
            postNotification(task);
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            ProductionEnv.logException(e);
            // Any failure, including a bad URL or a write error, ends as ERROR, which resumeAll
            // retries.
            task.status = TaskInfo.TaskStatus.ERROR;
            TaskStore.save(task);
            TaskMessageCenter.getInstance().notifyUpdated(task);
            postNotification(task);
        }
    }

    public static boolean pause(long id) {
        // The entry is removed first, so the worker's finally finds another entry or none and
        // leaves RUNNING alone, and resume can start the task again at once.
        Future<?> future = RUNNING.remove(id);
        TaskInfo task = TaskStore.getTaskInfo(id);
        if (task == null || task.status == TaskInfo.TaskStatus.FINISH) {
            return false;
        }
        if (future != null) {
            future.cancel(true);
        }
        task.status = TaskInfo.TaskStatus.PAUSED;
        TaskStore.save(task);
        TaskMessageCenter.getInstance().notifyUpdated(task);
        TaskCounter.getInstance().refresh();
        return true;
    }

    public static boolean resume(long id) {
        TaskInfo task = TaskStore.getTaskInfo(id);
        if (task == null || task.status == TaskInfo.TaskStatus.FINISH || RUNNING.containsKey(id)) {
            return false;
        }
        start(task);
        return true;
    }

    /** Removes the task; its file too when deleteFile. */
    public static void delete(long id, boolean deleteFile) {
        // The Future is cancelled before the record goes, so a worker inside its read loop stops
        // at its next read.
        Future<?> future = RUNNING.remove(id);
        if (future != null) {
            future.cancel(true);
        }
        TaskInfo task = TaskStore.getTaskInfo(id);
        TaskStore.delete(id);
        if (deleteFile && task != null && task.getFilePath() != null) {
            new File(task.getFilePath()).delete();
        }
        TaskMessageCenter.getInstance().notifyRemoved(id);
        TaskCounter.getInstance().refresh();
    }

    /** Pauses every unfinished task; returns how many. */
    public static int pauseAll() {
        int count = 0;
        for (TaskInfo task : TaskStore.getAll()) {
            if ((task.status == TaskInfo.TaskStatus.RUNNING || task.status == TaskInfo.TaskStatus.PENDING) && pause(task.id)) {
                count++;
            }
        }
        return count;
    }

    /** Restarts every paused or failed task; returns how many. */
    public static int resumeAll() {
        int count = 0;
        for (TaskInfo task : TaskStore.getAll()) {
            // ERROR tasks are retried too; download keeps the bytes already on disk and asks for
            // the rest.
            if ((task.status == TaskInfo.TaskStatus.PAUSED || task.status == TaskInfo.TaskStatus.ERROR) && resume(task.id)) {
                count++;
            }
        }
        return count;
    }

    public static int getRunningCount() {
        // Counts submitted tasks, including those still queued for a pool thread.
        return RUNNING.size();
    }
}
