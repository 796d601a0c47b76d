package app.download;

import android.text.TextUtils;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.videoPlayer.preload.PreloadFormat;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;

/**
 * Caches the first bytes of a video in the player's cache (CacheConfig.getCache, through
 * CacheOperator), so that playing it starts at once.
 */
public class VideoPreloader {

    /** Emits null once up to range bytes of info's video are cached; fails on a network error. */
    public Observable<Void> preload(final VideoDetailInfo info, final long range) {
        return Observable.fromCallable(new Callable<VideoInfo>() {
            @Override
            public VideoInfo call() throws Exception {
                String url = info == null ? null : !TextUtils.isEmpty(info.videoUrl) ? info.videoUrl : info.url;
                VideoInfo video = TextUtils.isEmpty(url) ? null
                        : PhoenixApplication.getExtractor().extract(url, null, false, true, null, "preload", "preload", 0);
                if (video == null || video.getFormats() == null || video.getFormats().isEmpty()) {
                    throw new IOException("no video at " + url);
                }
                video.setPreloadFormat(new PreloadFormat(video.getFormats().get(0)));
                return video;
            }
        }).lift(new CacheOperator(info, range, CacheConfig.getCache(), PhoenixApplication.getExtractor(), CacheConfig.dataSourceFactory()))
                .map(new Func1<CacheOperator.PreloadResult, Void>() {
                    @Override
                    public Void call(CacheOperator.PreloadResult result) {
                        return null;
                    }
                }).subscribeOn(IoScheduler.SCHEDULER);
    }
}
