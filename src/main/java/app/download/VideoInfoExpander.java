package app.download;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits a multi-item VideoInfo (a page with several media) into one VideoInfo per item, so each
 * can be picked on its own.
 */
public class VideoInfoExpander {
    public static List<VideoInfo> expand(VideoInfo videoInfo) {
        List<Format> formats = videoInfo.getFormats();
        if (formats == null || formats.isEmpty()) {
            return Collections.emptyList();
        }
        if (formats.size() == 1) {
            return Collections.singletonList(videoInfo);
        }
        List<VideoInfo> items = new ArrayList<>();
        for (int i = 0; i < formats.size(); i++) {
            items.add(new VideoInfo(videoInfo.getUrl(), videoInfo.getTitle() + "_" + (i + 1), videoInfo.getThumbnailUrl(),
                    videoInfo.getDuration(), Collections.singletonList(formats.get(i))));
        }
        return items;
    }
}
