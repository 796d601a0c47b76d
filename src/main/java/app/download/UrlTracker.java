package app.download;

/**
 * Traces the pages the browser shows, for the logs sent with a crash.
 */
public final class UrlTracker {
  private UrlTracker() {}

  public static void update(String url) {
    Logger.trace("url: " + url);
  }
}
