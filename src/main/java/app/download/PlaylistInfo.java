/*
 * A plain mutable holder for one playlist's data. It takes no constructor arguments and makes no
 * checks. Each field is filled through its setter and stays null, or false for the followed flag,
 * until then; a setter may overwrite a value at any time.
 */
package app.download;

/** The playlist that a snaplist detail page shows, as shared from it. */
public class PlaylistInfo {
    private String coverUrl;
    private String title;
    private String id;
    private String creatorId;
    private String pos;
    private String url;
    private String description;
    private boolean followed;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
