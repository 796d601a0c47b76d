package app.download;

import android.support.v4.media.MediaMetadataCompat;

import com.alvatix.taskManager.datasets.TaskInfo;
import com.wandoujia.em.common.proto.video.MusicMetaBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Gathers what is known of a task's track: the file's own tags, and the candidates of online
 * metadata providers. No provider is configured in this build, so the candidate list is empty and
 * the editor starts from the file's tags.
 */
public class MusicMetaFetcher {
    public interface Callback {
        void onMetaFetched(MediaMetadataCompat meta, List<MusicMetaBean> musicMetaBeans);
    }

    private final TaskInfo taskInfo;
    private final Callback callback;
    private Subscription subscription;

    private MusicMetaFetcher(TaskInfo taskInfo, Callback callback) {
        this.taskInfo = taskInfo;
        this.callback = callback;
    }

    /** forceRefresh is kept for callers that ask providers again; there is none to ask. */
    public static MusicMetaFetcher create(TaskInfo taskInfo, boolean forceRefresh, Callback callback) {
        return new MusicMetaFetcher(taskInfo, callback);
    }

    public void start() {
        subscription = Observable.fromCallable(new java.util.concurrent.Callable<MediaMetadataCompat>() {
            @Override
            public MediaMetadataCompat call() {
                return MusicMetaUtil.readMetadata(taskInfo.getFilePath());
            }
        }).subscribeOn(IoScheduler.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MediaMetadataCompat>() {
                    @Override
                    public void call(MediaMetadataCompat meta) {
                        subscription = null;
                        callback.onMetaFetched(meta, new ArrayList<MusicMetaBean>());
                    }
                }, com.alvatix.util.ProductionEnv.debuggingThrowableAction());
    }

    public boolean isRunning() {
        return subscription != null && !subscription.isUnsubscribed();
    }

    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
