package com.alvatix.videoPlayer.preload;

import com.alvatix.extractor.pluginlib.models.Format;

/**
 * The format chosen for preloading a video, with how much of its video and audio stream is cached.
 */
public class PreloadFormat extends Format {
    public long videoCachedBytes;
    public long audioCachedBytes;
    public long maxCacheBytes;

    public PreloadFormat(Format format) {
        super(format.getUrl(), format.getMimeType(), format.getAlias(), format.getTag(), format.getExtension(), format.getSize());
    }
}
