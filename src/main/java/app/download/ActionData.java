package app.download;

/**
 * An action that a page asks the app to take on a URL: "download" or "open".
 */
public class ActionData {
  public final String action;
  public final String url;

  public ActionData(String action, String url) {
    this.action = action;
    this.url = url;
  }
}
