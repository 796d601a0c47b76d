/*
 * Hooks into the WebView's resource loading: each request URL's file extension is mapped to a MIME
 * type, and video or audio requests go to the debug log.
 */
package app.download;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.util.ProductionEnv;

/**
 * Logs the media files that a page requests while it plays.
 */
public class SniffPlugin extends WebViewPlugin {
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    String mime = MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    MediaUtil.MediaType type = MediaUtil.getMediaType(mime);
    if (type == MediaUtil.MediaType.VIDEO || type == MediaUtil.MediaType.AUDIO) {
      ProductionEnv.debugLog("SniffPlugin", "media request: " + url);
    }
    // Returning null lets the WebView load every request itself, so the plugin only observes.
    return null;
  }
}
