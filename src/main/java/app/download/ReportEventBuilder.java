/*
 * Static helpers that add properties to a ReportPropertyBuilder and return the same builder, so
 * calls can chain.
 */
package app.download;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.premium.log.ReportPropertyBuilder;

/** Adds the properties of a video or a pair to an event. */
public final class ReportEventBuilder {
    private ReportEventBuilder() {
    }

    public static ReportPropertyBuilder withVideoInfo(ReportPropertyBuilder builder, VideoDetailInfo info) {
        // A null info adds nothing, and only title and url are copied from it.
        if (info != null) {
            builder.setProperty("title", info.title).setProperty("url", info.url);
        }
        return builder;
    }

    public static ReportPropertyBuilder withProperty(ReportPropertyBuilder builder, String key, Object value) {
        return builder.setProperty(key, value);
    }
}
