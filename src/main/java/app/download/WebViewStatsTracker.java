/*
 * Times how long one page stays in view and reports it once when the page ends, with its url,
 * titles, position source, duration and whether video played. Calls run onPageBegin, then
 * setPageInfo and setPlaying as often as needed, then onPageEnd. A non-zero beginTime marks a
 * report as pending.
 */
package app.download;

import com.alvatix.premium.log.ReportPropertyBuilder;

/**
 * Measures how long a page is in view (and whether it played) and reports it when it leaves.
 */
public class WebViewStatsTracker {
  private long beginTime;
  private boolean playing;
  private boolean played;
  private String url;
  private String startTitle;
  private String title;
  private String pos;

  public void onPageBegin() {
    beginTime = System.currentTimeMillis();
    // Seeds played from the current state, so a video still playing when the page begins counts as
    // played.
    played = playing;
  }

  public void setPageInfo(String url, String startTitle, String title, String pos) {
    this.url = url;
    this.startTitle = startTitle;
    this.title = title;
    this.pos = pos;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
    // Once true, played stays true until the next onPageBegin, even after playback stops.
    played |= playing;
  }

  public void onPageEnd() {
    // Skips the report when no page has begun, when this one was already reported, or when no url
    // was set.
    if (beginTime == 0 || url == null) {
      return;
    }
    // For example, begun at 1000 ms and ended at 4500 ms gives a duration of 3500.
    long duration = System.currentTimeMillis() - beginTime;
    // Clearing it makes a second onPageEnd without a new begin report nothing.
    beginTime = 0;
    AnalyticsManager.getInstance().report(new ReportPropertyBuilder()
        .setEventName("WebViewPage")
        .setProperty("url", url)
        .setProperty("start_title", startTitle)
        .setProperty("title", title)
        .setProperty("position_source", pos)
        .setProperty("duration", duration)
        .setProperty("played", played));
  }
}
