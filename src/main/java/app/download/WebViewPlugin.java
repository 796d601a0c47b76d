package app.download;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * A part of the browser that watches the page's events. Every hook does nothing by default, so a
 * plugin overrides only the ones it needs.
 */
public abstract class WebViewPlugin {
  protected Activity activity;
  protected WebView webView;

  public void attach(Activity activity, WebView webView) {
    this.activity = activity;
    this.webView = webView;
  }

  public void detach() {
    activity = null;
    webView = null;
  }

  public void onPageStarted(WebView view, String url) {
  }

  public void onUrlChanged(String url) {
  }

  /** A url to load instead of this one, or null to let it load. */
  public String overrideUrl(WebView view, String url) {
    return null;
  }

  public void onReceivedTitle(WebView view, String title) {
  }

  /** True when the plugin answered the prompt. */
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
      JsPromptResult result) {
    return false;
  }

  public void onPageFinished(WebView view, String url) {
  }

  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    return null;
  }
}
