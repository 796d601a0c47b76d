/*
 * Measures download sizes off the main thread. A Request is run on a worker thread and sends one
 * HEAD request per URL, in list order. It posts each positive size, paired with its URL, to the
 * callback on the main looper. cancel may be called from any thread: the volatile flag stops the
 * loop before the next URL and also drops results that are posted but not yet delivered.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Asks the server for the size of each URL (HEAD) and hands each known size to the callback on the
 * main thread.
 */
public class FormatSizeLoader {
    public static class Request implements Runnable {
        private final List<String> urls;
        private final BackgroundTask.Callback<Pair<String, Long>> callback;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;

        public Request(List<String> urls, BackgroundTask.Callback<Pair<String, Long>> callback) {
            this.urls = urls;
            this.callback = callback;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            for (final String url : urls) {
                if (cancelled) {
                    return;
                }
                // Blocks on the network; -1 means failure, a non-2xx reply or an unknown length,
                // and 0 is skipped too, so the callback only sees sizes above zero.
                final long size = headSize(url);
                if (size > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                callback.onResult(Pair.create(url, size));
                            }
                        }
                    });
                }
            }
        }

        private static long headSize(String url) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setRequestMethod("HEAD");
                    // getContentLengthLong gives -1 when the server sends no Content-Length.
                    return conn.getResponseCode() / 100 == 2 ? conn.getContentLengthLong() : -1;
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
