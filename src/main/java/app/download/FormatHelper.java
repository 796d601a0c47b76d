package app.download;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.premium.configs.Config;

/**
 * What a format to share should be: a video no larger than the share limit (50 MB unless the
 * server config says otherwise).
 */
public class FormatHelper {
    public boolean isShareable(Format format) {
        long limit = Config.getContentInt("key.share_video_max_mb", 50) * 1024L * 1024L;
        return format.isVideo() && format.getSize() > 0 && format.getSize() <= limit;
    }
}
