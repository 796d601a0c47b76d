/*
 * Holds an on/off switch and the current page's host. intercept returns null to let the WebView
 * load a request as usual, or an empty text response to block it. setPageUrl has to track page
 * changes so that the page's own requests are not blocked.
 */
package app.download;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;

/**
 * Ad blocking: a request to a known ad host, other than the page's own host, gets an empty
 * answer.
 */
public class ResourceInterceptor {
  private static final String[] AD_HOSTS = {"doubleclick.net", "googlesyndication.com",
      "googleadservices.com", "adservice.google.com", "adnxs.com"};
  private boolean adBlockEnabled = true;
  private String pageHost;

  public void setAdBlockEnabled(boolean adBlockEnabled) {
    this.adBlockEnabled = adBlockEnabled;
  }

  public void setPageUrl(String url) {
    // Only the host is kept; a null URL clears it.
    pageHost = url == null ? null : Uri.parse(url).getHost();
  }

  public WebResourceResponse intercept(WebView view, String url) {
    if (!adBlockEnabled) {
      return null;
    }
    String host = Uri.parse(url).getHost();
    // Requests without a host, such as data: URLs, always pass through.
    if (host == null || host.equals(pageHost)) {
      return null;
    }
    for (String adHost : AD_HOSTS) {
      // Matches the ad host itself or any of its subdomains: "ads.x.net" matches "x.net", but
      // "notx.net" doesn't.
      if (host.equals(adHost) || host.endsWith("." + adHost)) {
        return new WebResourceResponse("text/plain", "UTF-8",
            new ByteArrayInputStream(new byte[0]));
      }
    }
    return null;
  }
}
