package com.alvatix.extractor.pluginlib.youtube;

import com.alvatix.extractor.pluginlib.models.Format;

public class YoutubeCodec {
    /** WebM streams (video or audio) need FFmpeg to become a playable download. */
    public static boolean isWebMMedia(Format format) {
        String mime = format.getMimeType();
        return mime != null && mime.endsWith("/webm");
    }
}
