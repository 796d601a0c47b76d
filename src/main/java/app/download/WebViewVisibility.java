package app.download;

/**
 * Told when the page's web view comes into or leaves view.
 */
public interface WebViewVisibility {
  void onWebViewShown();

  void onWebViewHidden();
}
