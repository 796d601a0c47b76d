package app.download;

/**
 * A browser tab as the tab controller sees it.
 */
public interface Tab {
  boolean isIncognito();

  void setIncognito(boolean incognito);

  String getUrl();
}
