/*
 * Declares the Listener through which a chrome client passes fullscreen video, progress, title,
 * JavaScript prompt and file chooser events to its host. The outer class only groups the listener
 * and cannot be instantiated.
 */
package app.download;

import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * What a page's chrome client hands on to its host.
 */
public final class WebChromeDelegate {
  private WebChromeDelegate() {}

  public interface Listener {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
        JsPromptResult result);

    /**
     * There are two file chooser forms. This one takes a single-Uri callback with an accept type
     * and capture; the next takes a Uri[] callback with FileChooserParams and returns whether it
     * handled the request.
     */
    void onOpenFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
        WebChromeClient.FileChooserParams fileChooserParams);
  }
}
