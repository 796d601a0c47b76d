/*
 * overrideUrl returns null to leave a URL alone, or launches the app's search activity with the
 * query and returns the page's current URL.
 */
package app.download;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * A YouTube search in the page runs as the app's own search instead.
 */
public class SearchInterceptPlugin extends WebViewPlugin {
  private final Activity host;

  public SearchInterceptPlugin(Activity host) {
    this.host = host;
  }

  @Override
  public String overrideUrl(WebView view, String url) {
    if (!VideoUrlUtil.isYoutubeUrl(url)) {
      return null;
    }
    Uri uri = Uri.parse(url);
    // Only a /results path with a non-empty search_query qualifies, so other pages load as usual.
    String query = "/results".equals(uri.getPath()) ? uri.getQueryParameter("search_query") : null;
    // Without a current page URL there is nothing to return, so the URL is left alone.
    if (TextUtils.isEmpty(query) || view.getUrl() == null) {
      return null;
    }
    // setPackage keeps the search intent inside this app.
    host.startActivity(new Intent(Intent.ACTION_SEARCH)
        .setPackage(host.getPackageName())
        .putExtra("phoenix.intent.extra.SEARCH_QUERY", query));
    return view.getUrl();
  }
}
