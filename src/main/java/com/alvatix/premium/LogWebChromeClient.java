package com.alvatix.premium;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alvatix.util.ProductionEnv;

/**
 * A WebChromeClient that logs the page's load progress (at most once per interval) and its
 * console messages under a subject.
 */
public class LogWebChromeClient extends WebChromeClient {
  private final long interval;
  private final String logSubject;
  private long lastLogTime;

  public LogWebChromeClient(long interval, String logSubject) {
    this.interval = interval;
    this.logSubject = logSubject;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    long now = System.currentTimeMillis();
    if (newProgress >= 100 || now - lastLogTime >= interval) {
      lastLogTime = now;
      ProductionEnv.debugLog(logSubject, "progress " + newProgress + ": " + view.getUrl());
    }
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    ProductionEnv.debugLog(logSubject, "title: " + title);
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    ProductionEnv.debugLog(logSubject, "console: " + consoleMessage.message());
    return super.onConsoleMessage(consoleMessage);
  }

  /**
   * The file chooser callback of WebViews before Lollipop, which the framework class hides.
   */
  public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    uploadFile.onReceiveValue(null);
  }
}
