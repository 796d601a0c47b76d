package com.alvatix.premium.model;

import java.io.Serializable;

/**
 * One episode of an online series, as listed in NetVideoInfo.
 */
public class VideoEpisodeInfo implements Serializable {
    int episodeNum;
    String title;
    String url;
}
