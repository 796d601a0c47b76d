package com.alvatix.premium.share;

/** What was shared, for the share report. */
public class ShareDetailInfo {
    public String videoId;
    public String title;
    public String duration;
    public String previewImageUrl;
    public String channelThumbnailUrl;
    public String shareTitle;
    public String type;
    public String channelName;
    public String contentId;
    public String snapListId;
    public String creatorId;
    public String category;
    public String editor;
    public String contentUrl;
    public String positionSource;
    public String extra;
}
