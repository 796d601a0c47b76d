package app.download;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.app.PhoenixApplication;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Extracts a URL's video info on the io scheduler; emits null when nothing was found.
 */
public class VideoResolver {
    public static Observable<VideoInfo> resolve(final String cookie, final String url) {
        return Observable.fromCallable(new Callable<VideoInfo>() {
            @Override
            public VideoInfo call() {
                return PhoenixApplication.getExtractor().extract(url, cookie, false, false, new ExtractCallback() {
                }, "EXTRACT_FROM_ASYNC", "share", 0);
            }
        }).subscribeOn(Schedulers.io());
    }
}
