package com.alvatix.premium.fcm.model;

import com.google.gson.annotations.SerializedName;

/**
 * A push shown as a notification: texts, images, and whether it may head up.
 */
public class NotificationData extends PayloadExtraDataBase {
    public String title;
    public String body;
    public String icon;
    @SerializedName("cover_url")
    public String coverUrl;
    @SerializedName("head_up")
    public boolean shouldHeadUp;
    @SerializedName("push_type")
    public String pushType;

    public String getPushType() {
        return pushType;
    }

    @Override
    public String toString() {
        return "NotificationData{title=" + title + ", body=" + body + ", pushType=" + pushType + "}";
    }
}
