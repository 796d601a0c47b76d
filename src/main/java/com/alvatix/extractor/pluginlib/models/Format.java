/*
 * Holds one stream's url, MIME type, alias, tag, extension and size. Several getters return the
 * same field under other names. All six fields are parcelled in the constructor's argument order.
 * The audio and video checks come from the part of the MIME type before its slash.
 */
package com.alvatix.extractor.pluginlib.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One downloadable stream of a video: its URL, MIME type, label and size in bytes (0 when unknown).
 */
public class Format implements Parcelable {
    private String url;
    private String mime;
    private String alias;
    private String tag;
    private String extension;
    private long size;

    public Format() {
    }

    public Format(String url, String mime, String alias, String tag, String extension, long size) {
        this.url = url;
        this.mime = mime;
        this.alias = alias;
        this.tag = tag;
        this.extension = extension;
        this.size = size;
    }

    /**
     * Java evaluates the arguments left to right, so the reads follow the order writeToParcel
     * writes them.
     */
    protected Format(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong());
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getMime() {
        return mime;
    }

    public String getMimeType() {
        return mime;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return alias;
    }

    public String getLabel() {
        // Falls back to the extension when the alias is null or empty.
        return TextUtils.isEmpty(alias) ? extension : alias;
    }

    public String getTag() {
        return tag;
    }

    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }

    /**
     * The only setter, so the size can be filled in after the format is built.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public String getMediaType() {
        // Takes the text before the first slash, so video/mp4 gives video. With no slash, indexOf
        // gives -1, Math.max turns it into 0, and the result is empty; a null type also gives
        // empty.
        return mime == null ? "" : mime.substring(0, Math.max(0, mime.indexOf('/')));
    }

    public boolean isAudio() {
        // Looks at the media type only, so any audio subtype matches.
        return "audio".equals(getMediaType());
    }

    public boolean isVideo() {
        return "video".equals(getMediaType());
    }

    /**
     * Same result as isVideo; an audio type gives false.
     */
    public boolean hasVideo() {
        return isVideo();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(mime);
        dest.writeString(alias);
        dest.writeString(tag);
        dest.writeString(extension);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Format> CREATOR = new Creator<Format>() {
        @Override
        public Format createFromParcel(Parcel in) {
            return new Format(in);
        }

        @Override
        public Format[] newArray(int size) {
            return new Format[size];
        }
    };
}
