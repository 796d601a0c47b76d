package app.download;

/**
 * Follows a page's load progress (0-100) with its title.
 */
public interface ProgressListener {
  void onProgressChanged(String title, int progress);
}
