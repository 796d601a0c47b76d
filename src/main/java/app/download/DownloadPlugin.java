package app.download;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.extractor.pluginlib.utils.MediaUtil;

/**
 * A tapped link to a video or audio file opens the format chooser for it (message 5) instead of
 * leaving the page for the raw file.
 */
public class DownloadPlugin extends WebViewPlugin {
  private final Handler handler;

  public DownloadPlugin(Handler handler) {
    this.handler = handler;
  }

  @Override
  public String overrideUrl(WebView view, String url) {
    String mime = MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    MediaUtil.MediaType type = MediaUtil.getMediaType(mime);
    String pageUrl = view.getUrl();
    if ((type != MediaUtil.MediaType.VIDEO && type != MediaUtil.MediaType.AUDIO)
        || TextUtils.isEmpty(pageUrl) || url.equals(pageUrl)) {
      return null;
    }
    VideoInfo info = FileNames.buildVideoInfo(pageUrl, url, mime, null, null);
    handler.sendMessage(handler.obtainMessage(5, info));
    // The page itself is "loaded" again, which the fragment skips: the navigation is dropped.
    return pageUrl;
  }
}
