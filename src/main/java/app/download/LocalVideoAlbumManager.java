/*
 * Builds the album list on a new background thread for each call, reading tasks from TaskStore and
 * checking each file on disk, then hands the result to the callback on the main thread through a
 * handler.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import com.alvatix.premium.model.LocalVideoAlbumInfo;
import com.alvatix.premium.model.LocalVideoEpisodeInfo;
import com.alvatix.taskManager.datasets.TaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The downloaded videos, one album per finished video task whose file is still there.
 */
public class LocalVideoAlbumManager {
    private static final LocalVideoAlbumManager INSTANCE = new LocalVideoAlbumManager();
    /**
     * Bound to the main looper so that callbacks land on the UI thread, whichever thread called
     * loadAlbums.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract static class LoadCallback<T> {
        public abstract void onLoaded(T result);
    }

    public static LocalVideoAlbumManager getInstance() {
        return INSTANCE;
    }

    /** Loads off the main thread and answers on it. */
    public void loadAlbums(final LoadCallback<List<LocalVideoAlbumInfo>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalVideoAlbumInfo> albums = new ArrayList<>();
                // Keeps a task only when it finished, is a video, has a path and the file still
                // exists; each album holds that single file as its only episode.
                for (TaskInfo task : TaskStore.getAll()) {
                    if (task.status == TaskInfo.TaskStatus.FINISH && task.contentType == TaskInfo.ContentType.VIDEO
                            && task.getFilePath() != null && new File(task.getFilePath()).exists()) {
                        albums.add(new LocalVideoAlbumInfo(task.id, task.getFilePath(),
                                Collections.singletonList(new LocalVideoEpisodeInfo(task.getFilePath(), false)), task.mimeType));
                    }
                }
                // The list is fully built before it is posted and is not touched by the worker
                // afterwards, so the main thread reads it alone.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(albums);
                    }
                });
            }
        }).start();
    }
}
