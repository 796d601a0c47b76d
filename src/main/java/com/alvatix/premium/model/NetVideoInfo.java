/*
 * Serializable data holder for one online video's metadata: title, people, episodes, artwork,
 * categories, market ratings and comments, and download and media-meta flags. Most fields are
 * package-private, so classes in this package can read them directly, as LocalVideoAlbumInfo does
 * with ctime. Other access goes through getters and setters that only read or write the field;
 * setTitle is the one setter that transforms its input. Several fields, including the market lists
 * and the two no-URL flags, have getters but no setters.
 */
package com.alvatix.premium.model;

import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class NetVideoInfo implements Serializable {

    long id;
    String title;
    String description;
    List<String> tags;
    List<String> actors;
    List<String> presenters;
    int seasonNum;
    int latestEpisodeNum;
    long latestEpisodeDate;
    int totalEpisodesNum;
    int releaseDate;
    private String region;
    float rating;
    String type;
    List<VideoEpisodeInfo> videoEpisodes;
    private String subscribeUrl;
    List<String> directors;
    List<String> screenwriters;
    VideoCover cover;
    VideoPictures pictures;
    private long updatedDate;
    private long createdDate;
    List<VideoCategory> categories;
    private List<String> providerNames;
    String source;
    String format;
    String downloadIdentify;
    long duration;
    long downloadCount;
    /**
     * Written by setCtime and read as a field by LocalVideoAlbumInfo.getCreateTime; there is no
     * getter.
     */
    long ctime;

    //是否已经获取过媒体meta
    boolean hasMediaMeta = false;
    /**
     * Package-private flags with getters only. They stay false unless set through direct field
     * access within this package.
     */
    boolean noDownloadUrls;
    boolean noPlayInfos;

    public int getReleaseDate() {
        return releaseDate;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public boolean getNoDownloadUrls() {
        return this.noDownloadUrls;
    }

    public boolean getNoPlayInfos() {
        return this.noPlayInfos;
    }

    /**
     * Non-static inner class, so every instance holds a reference to its enclosing NetVideoInfo,
     * and serializing it also serializes that object.
     */
    public class MarketComment implements Serializable {

        private List<Comment> comments;

        public List<Comment> getComments() {
            return comments;
        }
    }

    /**
     * Also an inner class with getters only; it is the element type of MarketComment's list.
     */
    public class Comment implements Serializable {

        private String author;
        private String comment;
        private long date;

        public String getAuthor() {
            return author;
        }

        public String getComment() {
            return comment;
        }

        public long getDate() {
            return date;
        }
    }

    /**
     * One rating per provider, held in marketRatings. Like the other nested types it exposes
     * getters only.
     */
    public class MarketRating implements Serializable {

        private String providerName;
        private String providerAlias;
        private float rating;

        public String getProviderName() {
            return providerName;
        }

        public String getProviderAlias() {
            return providerAlias;
        }

        public float getRating() {
            return rating;
        }
    }

    private List<MarketRating> marketRatings;
    private List<MarketComment> marketComments;

    public List<String> getProviderNames() {
        return providerNames;
    }

    public String getSubscribeUrl() {
        return subscribeUrl;
    }

    public List<MarketComment> getMarketComments() {
        return marketComments;
    }

    public List<MarketRating> getMarketRatings() {
        return marketRatings;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getScreenwriters() {
        return screenwriters;
    }

    public void setSubscribeUrl(String subscribeUrl) {
        this.subscribeUrl = subscribeUrl;
    }

    /**
     * Among the date fields, only updatedDate and latestEpisodeDate have setters; createdDate and
     * releaseDate are read-only here.
     */
    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setLatestEpisodeDate(long latestEpisodeDate) {
        this.latestEpisodeDate = latestEpisodeDate;
    }


    public List<String> getTags() {
        return tags;
    }

    public long getId() {
        return id;
    }

    /**
     * May be null. LocalVideoAlbumInfo.getVideoTitle returns this whenever net info is attached,
     * even when it is null, instead of falling back to its own title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Non-empty input is parsed as HTML and reduced to its text, e.g. "Tom &amp; Jerry" is stored
     * as "Tom & Jerry". Null or empty input is stored unchanged.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            title = Html.fromHtml(title).toString();
        }
        this.title = title;
    }

    public List<String> getDirectors() {
        return directors;
    }

    public List<String> getActors() {
        return actors;
    }


    public List<String> getPresenters() {
        return presenters;
    }


    public int getSeasonNum() {
        return seasonNum;
    }

    public int getLatestEpisodeNum() {
        return latestEpisodeNum;
    }

    public long getLatestEpisodeDate() {
        return latestEpisodeDate;
    }


    public int getTotalEpisodesNum() {
        return totalEpisodesNum;
    }


    public float getRating() {
        return rating;
    }

    public String getType() {
        return type;
    }

    public VideoCover getCover() {
        return cover;
    }

    public VideoPictures getPictures() {
        return pictures;
    }

    public List<VideoCategory> getCategories() {
        return categories;
    }

    public String getRegion() {
        return region;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    public List<VideoEpisodeInfo> getVideoEpisodes() {
        return videoEpisodes;
    }

    public void setLatestEpisodeNum(int latestEpisodeNum) {
        this.latestEpisodeNum = latestEpisodeNum;
    }

    public void setCover(VideoCover cover) {
        this.cover = cover;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stores the caller's list itself, not a copy, as the other list setter does, so later changes
     * to that list show through the getter.
     */
    public void setVideoEpisodes(List<VideoEpisodeInfo> videoEpisodes) {
        this.videoEpisodes = videoEpisodes;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public void setTotalEpisodesNum(int totalEpisodesNum) {
        this.totalEpisodesNum = totalEpisodesNum;
    }

    public void setProviderNames(List<String> providerNames) {
        this.providerNames = providerNames;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDownloadIdentify() {
        return downloadIdentify;
    }

    public void setDownloadIdentify(String downloadIdentify) {
        this.downloadIdentify = downloadIdentify;
    }

    /**
     * Returned by LocalVideoAlbumInfo.getDuration when net info is attached; that method yields 0
     * otherwise.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public boolean isHasMediaMeta() {
        return hasMediaMeta;
    }

    public void setHasMediaMeta(boolean hasMediaMeta) {
        this.hasMediaMeta = hasMediaMeta;
    }
}
