/*
 * Runs a video-info extraction for one URL as a BackgroundTask and keeps the result and a
 * completion flag. When the task finishes or is cancelled, it reports success or failure to a
 * weakly held listener. The copy constructor takes only the extractor and the URL, so the new task
 * starts with no result, flag or listener.
 */
package app.download;

import android.text.TextUtils;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.config.GlobalConfig;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class VideoInfoExtractTask extends BackgroundTask<Void, VideoInfo, VideoInfo> {
    private final VideoExtractor extractor;
    private VideoInfo videoInfo;
    private boolean extracted;
    /**
     * Held weakly so a running task does not keep the listener alive; if it has been collected,
     * the outcome is not reported.
     */
    private WeakReference<Listener> listenerRef;
    private final String url;

    public interface Listener {
        void onExtractSucceeded();

        void onExtractFailed();
    }

    public VideoInfoExtractTask(VideoExtractor extractor, String url) {
        this.extractor = extractor;
        this.url = url;
    }

    public VideoInfoExtractTask(VideoInfoExtractTask task) {
        this.extractor = task.extractor;
        this.url = task.url;
    }

    @Override
    protected VideoInfo doInBackground(Void... voids) {
        // The last argument is the current time in seconds when the URL matches the configured
        // cache-host pattern, and 0 otherwise; the other arguments are fixed.
        return this.extractor.extract(this.url, null, false, false, new ExtractCallback() {}, "EXTRACT_FROM_ASYNC", "download",
                matchesCacheHost(this.url) ? System.currentTimeMillis() / 1000 : 0);
    }

    @Override
    protected void onPostExecute(VideoInfo videoInfo) {
        super.onPostExecute(videoInfo);
        this.videoInfo = videoInfo;
        // extracted becomes true even when the result is null.
        this.extracted = true;
        notifyListener();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task also notifies its listener, but extracted stays false.
        notifyListener();
    }

    public void setListener(Listener listener) {
        // A listener set after completion gets no call; isExtracted shows whether a result has
        // already arrived.
        this.listenerRef = new WeakReference<>(listener);
    }

    private void notifyListener() {
        if (this.listenerRef != null) {
            Listener listener = this.listenerRef.get();
            if (listener != null) {
                if (isSuccessful()) {
                    listener.onExtractSucceeded();
                } else {
                    listener.onExtractFailed();
                }
            }
        }
    }

    private static boolean matchesCacheHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String pattern = GlobalConfig.getPopupUseExtractCacheHost();
        try {
            // Pattern.matches requires the whole URL to match; a null or invalid pattern throws,
            // which is reported and treated as no match.
            return Pattern.matches(pattern, url);
        } catch (Exception e) {
            ProductionEnv.throwExceptForDebugging(e);
            return false;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public VideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    public boolean isExtracted() {
        return this.extracted;
    }
}
