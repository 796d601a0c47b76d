/*
 * Reads a task file's tags and asks the server for matching track candidates, off the main thread.
 * It then hands both to the callback on the main thread. start begins one fetch, isRunning reports
 * whether it is still pending, and cancel drops it so the callback never runs.
 */
package app.download;

import android.support.v4.media.MediaMetadataCompat;

import com.alvatix.taskManager.datasets.TaskInfo;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.em.common.proto.video.MusicMetaBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Gathers what is known of a task's track: the file's own tags, and the candidates that the app's
 * server finds for its title and artist (none when the server can't be reached).
 */
public class MusicMetaFetcher {
    public interface Callback {
        void onMetaFetched(MediaMetadataCompat meta, List<MusicMetaBean> musicMetaBeans);
    }

    private final TaskInfo taskInfo;
    private final Callback callback;
    /**
     * Null when idle, finished or cancelled; isRunning and cancel rely on this.
     */
    private Subscription subscription;
    /**
     * Starts empty, so the callback gets an empty list when the server call fails or returns null.
     * It is written on the background thread and read on the main thread.
     */
    private List<MusicMetaBean> candidates = new ArrayList<>();

    private MusicMetaFetcher(TaskInfo taskInfo, Callback callback) {
        this.taskInfo = taskInfo;
        this.callback = callback;
    }

    /** The server is asked each time, so forceRefresh changes nothing. */
    public static MusicMetaFetcher create(TaskInfo taskInfo, boolean forceRefresh, Callback callback) {
        return new MusicMetaFetcher(taskInfo, callback);
    }

    public void start() {
        subscription = Observable.fromCallable(new java.util.concurrent.Callable<MediaMetadataCompat>() {
            @Override
            public MediaMetadataCompat call() {
                // The title always falls back to the file name. The artist may be absent, in which
                // case getString gives null for it.
                MediaMetadataCompat meta = MusicMetaUtil.readMetadata(taskInfo.getFilePath());
                try {
                    // The blocking wait is acceptable because this callable runs on the I/O
                    // scheduler, not the main thread.
                    List<MusicMetaBean> found = ListApi.getInstance().service()
                            .musicMeta(meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                                    meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)).toBlocking().first();
                    if (found != null) {
                        candidates = found;
                    }
                } catch (RuntimeException e) {
                    ProductionEnv.logException(e);
                }
                return meta;
            }
        }).subscribeOn(IoScheduler.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MediaMetadataCompat>() {
                    @Override
                    public void call(MediaMetadataCompat meta) {
                        // Cleared before the callback runs, so isRunning is already false inside
                        // onMetaFetched.
                        subscription = null;
                        callback.onMetaFetched(meta, candidates);
                    }
                }, ProductionEnv.debuggingThrowableAction());
    }

    public boolean isRunning() {
        return subscription != null && !subscription.isUnsubscribed();
    }

    /**
     * Unsubscribing stops delivery to the main thread, so the callback does not fire after cancel.
     * A second call does nothing.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
