/*
 * Immutable pair of the videos to offer together and the scene string they came from; the list is
 * kept as given, not copied.
 */
package app.download;

import com.alvatix.extractor.pluginlib.models.VideoInfo;

import java.util.List;

/**
 * Several videos of one page, offered for download together.
 */
public class BatchDownloadInfo {
  private final List<VideoInfo> items;
  private final String scene;

  public BatchDownloadInfo(List<VideoInfo> items, String scene) {
    this.items = items;
    this.scene = scene;
  }

  public List<VideoInfo> getItems() {
    return items;
  }

  public String getScene() {
    return scene;
  }
}
