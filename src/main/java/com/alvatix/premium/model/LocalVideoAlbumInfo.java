/*
 * Serializable album of local video episode files that can be enriched with online metadata. Once
 * a NetVideoInfo is attached, the title, duration and creation time come from it instead of from
 * the local data.
 */
package com.alvatix.premium.model;

import android.text.TextUtils;

import com.wandoujia.base.utils.FileNameUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.download.VideoTitleUtils;

public class LocalVideoAlbumInfo implements Serializable {

  private long id;
  private String filePath;
  private NetVideoInfo netVideoInfo;
  private List<LocalVideoEpisodeInfo> videoList;
  /**
   * Copy of the constructor's episode list that getVideoList hands out. Edits to it leave
   * videoList unchanged, and hasUnreadEpisode scans videoList.
   */
  private List<LocalVideoEpisodeInfo> videoListForUi;
  private String videoTitle;
  private String contentType;

  /**
   * Leaves both lists and the title null, so getVideoList returns null.
   */
  public LocalVideoAlbumInfo(long id) {
    this.id = id;
  }

  public LocalVideoAlbumInfo(long id, String filePath, List<LocalVideoEpisodeInfo> videoList, String contentType) {
    this.id = id;
    this.filePath = filePath;
    this.videoList = videoList;
    this.videoListForUi = new ArrayList<>();
    if (videoList != null) {
      videoListForUi.addAll(videoList);
    }
    // Without episodes the title is the id as text, e.g. 42 becomes "42"; otherwise it comes from
    // the first episode's file path.
    if (videoList == null || videoList.isEmpty()) {
      this.videoTitle = String.valueOf(id);
    } else {
      this.videoTitle = VideoTitleUtils.getTitleFromPath(videoList.get(0).getFilePath());
    }
    this.contentType = contentType;
  }

  public boolean hasUnreadEpisode() {
    if (videoList == null) {
      return false;
    }
    for (LocalVideoEpisodeInfo videoEpisodeInfo : videoList) {
      if (videoEpisodeInfo.unread()) {
        return true;
      }
    }
    return false;
  }

  public List<LocalVideoEpisodeInfo> getVideoList() {
    return videoListForUi;
  }

  public long getId() {
    return this.id;
  }

  public String getFilePath() {
    return this.filePath;
  }

  public NetVideoInfo getNetVideoInfo() {
    return this.netVideoInfo;
  }

  public String getContentType() {
    return this.contentType;
  }

  public void setNetVideoInfo(NetVideoInfo netVideoInfo) {
    this.netVideoInfo = netVideoInfo;
  }

  public String getVideoTitle() {
    if (this.netVideoInfo != null) {
      return this.netVideoInfo.getTitle();
    } else {
      return this.videoTitle;
    }
  }

  public long getDuration() {
    return this.netVideoInfo == null ? 0 : this.netVideoInfo.getDuration();
  }

  public String getDisplayName() {
    return TextUtils.isEmpty(getFilePath()) ? getVideoTitle() : FileNameUtil.getBaseName(getFilePath());
  }

  /**
   * Reads netVideoInfo without a null check, so callers must attach net info first.
   */
  public long getCreateTime() {
    return this.netVideoInfo.ctime;
  }
}
