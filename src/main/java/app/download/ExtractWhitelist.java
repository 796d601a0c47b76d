package app.download;

/**
 * Sites whose pages hold several items: their downloads open the multi-item chooser.
 */
public final class ExtractWhitelist {
  private static final String[] HOSTS = {"instagram.com"};

  private ExtractWhitelist() {}

  public static boolean contains(String url) {
    return url != null && FileNames.matchesHost(HOSTS, url);
  }
}
