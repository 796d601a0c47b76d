/*
 * Holds a snaplist's id, creator, title, cover, pos and media key, filled in through setters. Only
 * id, title and mediaKey can be read back here. Every field starts null until it is set.
 */
package app.download;

/** A snaplist (a creator's playlist) as shared or removed from the loved list. */
public class Snaplist {
    private String id;
    private String creatorId;
    private String title;
    private String coverUrl;
    /**
     * pos is kept as the text it was given; nothing here parses it.
     */
    private String pos;
    private String mediaKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }
}
