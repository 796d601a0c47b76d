package app.download;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;

/**
 * Picks the format to download for sharing: the largest one the helper finds shareable, or null.
 */
public class FormatSelector {
    public static Format selectFormat(VideoInfo videoInfo, FormatHelper helper) {
        if (helper == null) {
            return null;
        }
        Format best = null;
        for (Format format : videoInfo.getFormats()) {
            if (helper.isShareable(format) && (best == null || format.getSize() > best.getSize())) {
                best = format;
            }
        }
        return best;
    }
}
