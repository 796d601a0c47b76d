/*
 * Writes the format chooser's events to the debug log under one tag. Every line ends with a
 * context string that the constructor builds once from the URL, title, origin, page URL and source
 * tag. The helper is read when each line is written, so formats_shown records whether the header
 * is hidden at that moment.
 */
package com.alvatix.premium.dialog.choose_format;

import android.arch.lifecycle.LifecycleObserver;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.util.ProductionEnv;

/**
 * Logs what happens in one format chooser, tagged with where it was opened from.
 */
public class ChooseFormatLogger implements LifecycleObserver {
    private static final String TAG = "ChooseFormat";
    private final ChooseFormatABTestHelper helper;
    private final String context;

    public ChooseFormatLogger(ChooseFormatABTestHelper helper, String url, String title, String videoId, String uploaderName,
                              String sourceUrl, String thumbnailUrl, String jumpFrom, String pageUrl, String sourceTag) {
        this.helper = helper;
        // Java string concatenation prints a null value as "null", e.g. "url=u title=null
        // from=home page=p tag=t".
        this.context = "url=" + url + " title=" + title + " from=" + jumpFrom + " page=" + pageUrl + " tag=" + sourceTag;
    }

    public void reportSelectPath() {
        ProductionEnv.debugLog(TAG, "select_path " + context);
    }

    public void reportInvalidVideo(VideoInfo videoInfo) {
        // videoInfo must be non-null here, since its URL is read.
        ProductionEnv.debugLog(TAG, "invalid_video " + videoInfo.getUrl() + " " + context);
    }

    public void reportFormatsShown() {
        // Reflects the helper's state at call time: true only while the chooser is on the download
        // path page.
        ProductionEnv.debugLog(TAG, "formats_shown header_hidden=" + helper.isHeaderHidden() + " " + context);
    }

    public void reportDownload(VideoInfo videoInfo, Format format, String changedName, String dir) {
        // format must be non-null; the line records its download URL, the file name and the
        // folder.
        ProductionEnv.debugLog(TAG, "download " + format.getDownloadUrl() + " name=" + changedName + " dir=" + dir + " " + context);
    }
}
