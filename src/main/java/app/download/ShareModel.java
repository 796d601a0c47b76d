package app.download;

/**
 * What a share popup's header shows: an image (a URL, a local file or a drawable), the media type
 * (1 audio, 2 video), the title, the subtitle and the name of the kind of share.
 */
public class ShareModel {
    public final String imageUrl;
    public final String localFilePath;
    public final int imageRes;
    public final int mediaType;
    public final String title;
    public final String subtitle;
    public final String typeName;

    public ShareModel(String imageUrl, int mediaType, String title, String subtitle, String typeName) {
        this(imageUrl, null, 0, mediaType, title, subtitle, typeName);
    }

    public ShareModel(int mediaType, String localFilePath, String title, String subtitle, String typeName) {
        this(null, localFilePath, 0, mediaType, title, subtitle, typeName);
    }

    public ShareModel(int imageRes, int mediaType, String title, String subtitle, String typeName) {
        this(null, null, imageRes, mediaType, title, subtitle, typeName);
    }

    private ShareModel(String imageUrl, String localFilePath, int imageRes, int mediaType, String title,
                       String subtitle, String typeName) {
        this.imageUrl = imageUrl;
        this.localFilePath = localFilePath;
        this.imageRes = imageRes;
        this.mediaType = mediaType;
        this.title = title;
        this.subtitle = subtitle;
        this.typeName = typeName;
    }
}
