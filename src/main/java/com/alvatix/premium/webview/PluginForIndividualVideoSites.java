package com.alvatix.premium.webview;

import android.os.Handler;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.extractor.pluginlib.utils.MediaUtil;

import app.download.FileNames;
import app.download.WebViewPlugin;

/**
 * A page that is itself a video or audio file (a site serving the file directly) gets the
 * download button for that file (message 3).
 */
public class PluginForIndividualVideoSites extends WebViewPlugin {
  private final Handler handler;

  public PluginForIndividualVideoSites(Handler handler) {
    this.handler = handler;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    String mime = MimeTypeMap.getSingleton()
        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    MediaUtil.MediaType type = MediaUtil.getMediaType(mime);
    if (type == MediaUtil.MediaType.VIDEO || type == MediaUtil.MediaType.AUDIO) {
      VideoInfo info = FileNames.buildVideoInfo(url, url, mime, view.getTitle(), null);
      handler.sendMessage(handler.obtainMessage(3, info));
    }
  }
}
