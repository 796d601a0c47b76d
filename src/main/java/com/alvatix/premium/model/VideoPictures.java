package com.alvatix.premium.model;

import java.io.Serializable;

/**
 * Poster and cover images of an online video.
 */
public class VideoPictures implements Serializable {
    VideoCover poster;
    VideoCover cover;
}
