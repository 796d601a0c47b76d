/*
 * Wraps a JSON object that a page reports and reads a field on every getter call, with no caching.
 * Following JSONObject's opt methods, missing strings read as "" and missing numbers as 0.
 */
package app.download;

import org.json.JSONObject;

/**
 * An event a page reports about its player or playlist.
 */
public class WebEvent {
  private final JSONObject data;

  /**
   * data must not be null, because every getter dereferences it.
   */
  public WebEvent(JSONObject data) {
    this.data = data;
  }

  public String getEventName() {
    return data.optString("event_name");
  }

  public String getContentUrl() {
    return data.optString("content_url");
  }

  public String getAction() {
    return data.optString("action");
  }

  public String getTitle() {
    return data.optString("title");
  }

  public long getDuration() {
    return data.optLong("duration");
  }

  public long getPlayPosition() {
    return data.optLong("play_position");
  }

  public long getPlayedTime() {
    return data.optLong("played_time");
  }

  public String getListUrl() {
    return data.optString("list_url");
  }

  public String getListType() {
    return data.optString("list_type");
  }

  public String getError() {
    return data.optString("error");
  }
}
