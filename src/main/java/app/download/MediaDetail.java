/*
 * Holds one library entry's values; the fields are package-private and filled by code in this
 * package, such as MediaFileUtil.listFolder, while other code reads them through the getters.
 */
package app.download;

import java.util.Date;

/**
 * One media file of the library, as stored in its "media" table. Media type 1 is audio, 2 is
 * video; the duration is in seconds.
 */
public class MediaDetail {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;

    long id;
    String path;
    String title;
    int mediaType;
    long size;
    long duration;
    /**
     * Milliseconds since the epoch, as File.lastModified gives them.
     */
    long date;
    String url;
    String websiteUrl;
    String websiteName;
    String thumbnailUrl;
    String coverUrl;

    public long getId() {
        return id;
    }

    /**
     * Same value as getFilePath; both return the stored path.
     */
    public String getLocalPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getSize() {
        return size;
    }

    /**
     * Same value as getSize, in bytes.
     */
    public long getFileSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * A new Date on each call, so a caller that changes it leaves the stored time as it was.
     */
    public Date getDate() {
        return new Date(date);
    }

    public String getUrl() {
        return url;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
