package app.download;

/**
 * The browser toolbar's actions on the page.
 */
public interface WebViewCallbacks {
  boolean canGoBackInWeb();

  boolean goForwardInWeb();

  void share();

  void reload();

  void onOrientationChanged(boolean isLandscape);
}
