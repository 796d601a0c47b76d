package app.download;

import android.text.TextUtils;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.premium.app.PhoenixApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Fetches the first bytes of a video into the app's cache, so that playing it starts at once.
 */
public class VideoPreloader {

    /** Emits null once up to range bytes of info's video are cached; fails on a network error. */
    public Observable<Void> preload(final VideoDetailInfo info, final long range) {
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                fetch(info, range);
                return null;
            }
        }).subscribeOn(IoScheduler.SCHEDULER);
    }

    private void fetch(VideoDetailInfo info, long range) throws IOException {
        String url = info == null ? null : !TextUtils.isEmpty(info.videoUrl) ? info.videoUrl : info.url;
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no video url");
        }
        File dir = new File(PhoenixApplication.getAppContext().getCacheDir(), "preload");
        dir.mkdirs();
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Range", "bytes=0-" + (range - 1));
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[16 * 1024];
            long left = range;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } finally {
            conn.disconnect();
        }
    }
}
