/*
 * Configures a WebView for browsing and routes its WebViewClient, chrome client and download
 * listener events to one Callback. The constructor turns on scripting, DOM storage and zoom, and
 * installs the inner Client and a BaseWebChromeClient fed by ChromeListener; both forward almost
 * everything unchanged. For each navigation, Client decides whether the link stays with the page
 * or becomes an Intent, and it logs the time to the first finished page. The download listener
 * holds back a media attachment until the Callback confirms it.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.views.BaseWebChromeClient;
import com.alvatix.util.ProductionEnv;

import java.net.URISyntaxException;

/**
 * Sets a web view up for browsing and hands its page, chrome and download events to a Callback.
 * Links to other schemes than the web's become intents (onOpenIntent).
 */
public class WebViewController {
  private final Callback callback;
  private final WebView webView;
  /**
   * Wall-clock milliseconds passed in by the caller; compared with System.currentTimeMillis when
   * the first page finishes.
   */
  private final long startTime;
  /**
   * Kept in a field because goBack asks this chrome client first.
   */
  private final BaseWebChromeClient chromeClient;
  /**
   * Set on the first onPageFinished, so the load-time log is written once per controller.
   */
  private boolean firstPageLogged;

  public interface Callback {
    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onUpdateVisitedHistory(WebView view, String url);

    /**
     * Only web-scheme URLs reach this; its return decides whether the web view skips loading the
     * URL.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    /**
     * Receives the intent built for a non-web link; the web view never loads such a link itself.
     */
    void onOpenIntent(WebView view, String url, Intent intent);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
        JsPromptResult result);

    void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture);

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
        WebChromeClient.FileChooserParams fileChooserParams);

    /** False when the callback asks the user first; true lets the download go on now. */
    boolean confirmDownload(WebView webView, String url);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
        long contentLength);
  }

  @SuppressLint("SetJavaScriptEnabled")
  public WebViewController(final Callback callback, final WebView webView, long startTime) {
    this.callback = callback;
    this.webView = webView;
    this.startTime = startTime;
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    // Pinch zoom stays on while the built-in on-screen zoom buttons are hidden.
    settings.setDisplayZoomControls(false);
    // Lets pages start media playback without a tap.
    settings.setMediaPlaybackRequiresUserGesture(false);
    webView.setWebViewClient(new Client());
    chromeClient = new BaseWebChromeClient(webView.getContext(), new ChromeListener(), 1000,
        "WebView");
    webView.setWebChromeClient(chromeClient);
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        // An attachment of a media type asks the user before it is downloaded.
        boolean attachment = contentDisposition != null
            && contentDisposition.toLowerCase().startsWith("attachment");
        // Only video and audio types count. A disposition such as "Attachment; filename=a.mp4" is
        // lowercased before the prefix check, so it is held for confirmation, while "inline" goes
        // straight on.
        MediaUtil.MediaType type = MediaUtil.getMediaType(mimetype);
        boolean media = type == MediaUtil.MediaType.VIDEO || type == MediaUtil.MediaType.AUDIO;
        // When confirmDownload returns false, onDownloadStart is not called here; the callback
        // becomes responsible for starting the download after asking.
        if (attachment && media && !callback.confirmDownload(webView, url)) {
          return;
        }
        callback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
      }
    });
  }

  public WebView getWebView() {
    return webView;
  }

  public void loadUrl(String url) {
    webView.loadUrl(url);
  }

  public void reload() {
    webView.reload();
  }

  /** Leaves fullscreen video first, then goes back in the page history; false when neither. */
  public boolean goBack() {
    // The chrome client goes first, so a back press ends fullscreen video before it can move
    // through the page history.
    if (chromeClient.onBackPressed()) {
      return true;
    }
    if (webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    // False tells the caller that the back press was not consumed.
    return false;
  }

  public boolean goForward() {
    if (webView.canGoForward()) {
      webView.goForward();
      return true;
    }
    return false;
  }

  public void onVisible() {
    webView.onResume();
  }

  /**
   * onInvisible and onStop both pause the web view; within this class, only onVisible resumes it.
   */
  public void onInvisible() {
    webView.onPause();
  }

  public void onStop() {
    webView.onPause();
  }

  public void destroy() {
    webView.stopLoading();
    // The web view is taken out of its parent before destroy, so the view hierarchy holds no
    // destroyed web view.
    if (webView.getParent() instanceof ViewGroup) {
      ((ViewGroup) webView.getParent()).removeView(webView);
    }
    webView.destroy();
  }

  private static boolean isWebScheme(String scheme) {
    return scheme == null || "http".equals(scheme) || "https".equals(scheme)
        || "file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme)
        || "javascript".equals(scheme) || "blob".equals(scheme);
  }

  /**
   * Forwards page events to the callback, adding scheme routing for navigations and the first-page
   * timing.
   */
  private class Client extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String scheme = Uri.parse(url).getScheme();
      if (isWebScheme(scheme)) {
        return callback.shouldOverrideUrlLoading(view, url);
      }
      Intent intent;
      try {
        // "intent:" URLs are parsed with URI_INTENT_SCHEME; every other non-web scheme becomes an
        // ACTION_VIEW intent for the URL.
        intent = "intent".equals(scheme)
            ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      } catch (URISyntaxException e) {
        // An intent URL that can't be parsed is still consumed: returning true stops the web view
        // from loading it, and nothing opens.
        return true;
      }
      // Adding the browsable category and clearing the component and selector mean the intent
      // resolves only to activities that accept browsable links, never to a component named in the
      // page's URL.
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
      callback.onOpenIntent(view, url, intent);
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      callback.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (!firstPageLogged) {
        // Example: with startTime 1000 and the first page finishing at 3500, the log reads "first
        // page after 2500 ms".
        firstPageLogged = true;
        ProductionEnv.debugLog("WebView", "first page after "
            + (System.currentTimeMillis() - startTime) + " ms: " + url);
      }
      callback.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      callback.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
        String failingUrl) {
      callback.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      callback.onUpdateVisitedHistory(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      // A null result from the callback lets the web view fetch the resource itself.
      return callback.shouldInterceptRequest(view, url);
    }
  }

  /**
   * Adapts WebChromeDelegate.Listener to Callback one call at a time; only the file chooser name
   * changes, with onOpenFileChooser going to openFileChooser.
   */
  private class ChromeListener implements WebChromeDelegate.Listener {
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
      callback.onShowCustomView(view, customViewCallback);
    }

    @Override
    public void onHideCustomView() {
      callback.onHideCustomView();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      callback.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      callback.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
        JsPromptResult result) {
      return callback.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onOpenFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
        String capture) {
      callback.openFileChooser(uploadFile, acceptType, capture);
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
        WebChromeClient.FileChooserParams fileChooserParams) {
      return callback.onShowFileChooser(filePathCallback, fileChooserParams);
    }
  }
}
