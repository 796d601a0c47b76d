/*
 * An immutable visit, stamped in epoch milliseconds when it is built; HistoryManager stores that
 * stamp as "time".
 */
package app.download;

/**
 * One visited page.
 */
public class HistoryRecord {
  public final String url;
  public final String title;
  public final String coverUrl;
  public final long time;

  public HistoryRecord(String url, String title, String coverUrl) {
    this.url = url;
    this.title = title;
    this.coverUrl = coverUrl;
    this.time = System.currentTimeMillis();
  }
}
