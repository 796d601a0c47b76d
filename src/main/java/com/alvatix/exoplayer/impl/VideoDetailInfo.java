package com.alvatix.exoplayer.impl;

/**
 * What the app knows of a video it plays or offers for download.
 */
public class VideoDetailInfo {
    public String videoId;
    public String title;
    public String url;
    public String videoUrl;
    public String uploaderName;
    public String sourceUrl;
    public String thumbnailUrl;
    public String pageUrl;
    public String quality;
    /** Whether leaving the page may hand the video to the floating window. */
    public boolean enableWindowPlay = true;
}
