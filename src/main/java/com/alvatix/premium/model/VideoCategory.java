package com.alvatix.premium.model;

import java.io.Serializable;

/**
 * A category (genre) an online video belongs to.
 */
public class VideoCategory implements Serializable {
    String id;
    String name;
}
