package app.download;

import android.app.Activity;
import android.widget.Toast;

import com.alvatix.extractor.pluginlib.models.Format;
import com.mobiu.downloader.R;

/**
 * After a download starts, points at the other kind of media the same page offers.
 */
public class DownloadRecommendHelper {
    public static void show(Activity activity, Format format) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int message = format.isAudio() ? R.string.download_recommend_video : R.string.download_recommend_audio;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
