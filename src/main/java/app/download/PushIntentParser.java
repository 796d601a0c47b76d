/*
 * Builds a VideoDetailInfo from a push intent's string extras; a field stays null when its extra
 * is absent.
 */
package app.download;

import android.content.Intent;

import com.alvatix.exoplayer.impl.VideoDetailInfo;

/**
 * Reads the video that a video push's intent points at.
 */
public final class PushIntentParser {

    private PushIntentParser() {
    }

    public static VideoDetailInfo parseVideoInfo(Intent intent) {
        VideoDetailInfo info = new VideoDetailInfo();
        info.videoId = intent.getStringExtra("video_id");
        info.title = intent.getStringExtra("title");
        info.videoUrl = intent.getStringExtra("video_url");
        info.thumbnailUrl = intent.getStringExtra("thumbnail_url");
        // The intent's data URI wins over the "url" extra, and pageUrl copies the result, so both
        // are null when neither is set.
        info.url = intent.getData() == null ? intent.getStringExtra("url") : intent.getData().toString();
        info.pageUrl = info.url;
        return info;
    }
}
