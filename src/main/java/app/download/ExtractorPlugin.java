/*
 * Watches the pages of a WebView. onPageStarted forgets the last page's videos, onPageFinished
 * runs a script that lists the page's video sources, and onVideosFound keeps them and posts to the
 * handler. The button and multi-select calls later read the kept list, building each VideoInfo
 * against the latest page URL.
 */
package app.download;

import android.os.Build;
import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.util.ProductionEnv;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the page's video tags once it has loaded. One video enables the download button for it
 * (message 3, and a download at once with auto download); several offer multi-select (message 21),
 * which hands them all on as a batch (message 19).
 */
public class ExtractorPlugin extends WebViewPlugin {
  /**
   * The script collects currentSrc, else src, of every video and source element, skipping blob:
   * URLs and repeats. It returns them as an array, which evaluateJavascript hands back as JSON
   * text.
   */
  private static final String FIND_VIDEOS = "(function(){var r=[];"
      + "var v=document.querySelectorAll('video,video source');"
      + "for(var i=0;i<v.length;i++){var s=v[i].currentSrc||v[i].src;"
      + "if(s&&s.indexOf('blob:')!==0&&r.indexOf(s)<0)r.push(s);}return r;})()";

  private final Handler handler;
  /**
   * Sources of the current page, filled only by onVideosFound and emptied when a page starts.
   */
  private final List<String> videoSources = new ArrayList<>();
  private String pageUrl;
  /**
   * One-shot: reset after the first single-video page it triggers.
   */
  private boolean autoDownload;

  public ExtractorPlugin(Handler handler) {
    this.handler = handler;
  }

  /** Reading the page needs evaluateJavascript (API 19). */
  public static boolean isEnabled() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  public void setAutoDownload(boolean autoDownload) {
    this.autoDownload = autoDownload;
  }

  public void reportPageView(String url) {
    AnalyticsManager.getInstance().report(new ReportPropertyBuilder()
        .setEventName("PageView")
        .setProperty("full_url", url));
  }

  @Override
  public void onPageStarted(WebView view, String url) {
    // Cleared here so the button and multi-select never act on the previous page's videos while
    // the new one loads.
    videoSources.clear();
    pageUrl = url;
  }

  @Override
  public void onPageFinished(WebView view, final String url) {
    pageUrl = url;
    view.evaluateJavascript(FIND_VIDEOS, new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        onVideosFound(url, value);
      }
    });
  }

  void onVideosFound(String url, String json) {
    // A result for a page that is no longer the current one is dropped, as is a null result.
    if (!url.equals(pageUrl) || json == null) {
      return;
    }
    videoSources.clear();
    try {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++) {
        videoSources.add(array.getString(i));
      }
    } catch (JSONException e) {
      return;
    }
    if (videoSources.size() == 1) {
      VideoInfo info = toVideoInfo(videoSources.get(0));
      handler.sendMessage(handler.obtainMessage(3, info));
      if (autoDownload) {
        // Cleared before sending so only one page starts an automatic download.
        autoDownload = false;
        handler.sendMessage(handler.obtainMessage(4, info.getSourceUrl()));
      }
    } else if (videoSources.size() > 1) {
      // Zero sources sends nothing.
      handler.sendEmptyMessage(21);
    }
  }

  private VideoInfo toVideoInfo(String source) {
    return FileNames.buildVideoInfo(pageUrl, source, null, null, null);
  }

  /** The button's download: the first video found, or the failure toast when there is none. */
  public void startJsDownload() {
    VideoInfo info = videoSources.isEmpty() ? null : toVideoInfo(videoSources.get(0));
    handler.sendMessage(handler.obtainMessage(5, info));
  }

  public void startMultiSelect() {
    List<VideoInfo> items = new ArrayList<>();
    for (String source : videoSources) {
      items.add(toVideoInfo(source));
    }
    handler.sendMessage(handler.obtainMessage(19, new BatchDownloadInfo(items, null)));
  }

  public void onResolveDismissed(String url) {
    ProductionEnv.debugLog("ExtractorPlugin", "resolve dismissed: " + url);
  }
}
