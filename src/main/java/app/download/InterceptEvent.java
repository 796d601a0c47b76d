package app.download;

import org.json.JSONObject;

/**
 * A video that a page is about to play, which the app may play itself.
 */
public class InterceptEvent {
  private final JSONObject data;

  public InterceptEvent(JSONObject data) {
    this.data = data;
  }

  public String getTitle() {
    return data.optString("title");
  }

  public String getUrl() {
    return data.optString("url");
  }

  public String getAuthor() {
    return data.optString("author");
  }

  public int getDuration() {
    return data.optInt("duration");
  }

  public long getPlayCount() {
    return data.optLong("play_count");
  }
}
