/*
 * Holds what extraction found at one URL and carries it between Android components as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a field added to one must be added to the other at the same position. isResolved and
 * isValid are worked out only from the format list and url.
 */
package com.alvatix.extractor.pluginlib.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the extractor found at a URL: title, thumbnail, duration in seconds and the formats.
 */
public class VideoInfo implements Parcelable {
    private String id;
    private String url;
    private String sourceUrl;
    private String title;
    private String thumbnailUrl;
    private String alertMessage;
    private long duration;
    /**
     * Starts empty so that getFormatCount and isResolved work on a default-constructed object.
     */
    private List<Format> formats = new ArrayList<>();
    private Format preloadFormat;

    public VideoInfo() {
    }

    /**
     * id, url and sourceUrl all start as the same url. A null formats keeps the empty list, so
     * callers can rely on a non-null list here.
     */
    public VideoInfo(String url, String title, String thumbnailUrl, long duration, List<Format> formats) {
        this.id = url;
        this.url = url;
        this.sourceUrl = url;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        if (formats != null) {
            this.formats = formats;
        }
    }

    /**
     * Reads the fields written by writeToParcel in the same order. preloadFormat is not in the
     * parcel, so a copy built here has a null preloadFormat.
     */
    protected VideoInfo(Parcel in) {
        id = in.readString();
        url = in.readString();
        sourceUrl = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        alertMessage = in.readString();
        duration = in.readLong();
        formats = in.createTypedArrayList(Format.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public long getDuration() {
        return duration;
    }

    public List<Format> getFormats() {
        return formats;
    }

    /** The format to preload for playback (a PreloadFormat), or null. */
    public Format getPreloadFormat() {
        return preloadFormat;
    }

    public void setPreloadFormat(Format preloadFormat) {
        this.preloadFormat = preloadFormat;
    }

    public int getFormatCount() {
        return formats.size();
    }

    /** Resolved: the extractor has listed the formats. */
    public boolean isResolved() {
        return !formats.isEmpty();
    }

    /**
     * A default-constructed object is never valid. Its url is null and it has no formats.
     */
    public boolean isValid() {
        return url != null && isResolved();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(sourceUrl);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeString(alertMessage);
        dest.writeLong(duration);
        // Writes each Format through its own Parcelable code, to match
        // createTypedArrayList(Format.CREATOR) on the read side.
        dest.writeTypedList(formats);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
