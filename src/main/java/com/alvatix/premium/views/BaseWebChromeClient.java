/*
 * Extends the app's logging WebChromeClient to track whether a page has put a video into
 * fullscreen through a custom view. It passes that event, progress, titles, JavaScript prompts and
 * file choosers on to a WebChromeDelegate.Listener. onBackPressed uses the fullscreen flag to
 * leave the video view before normal back handling.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alvatix.premium.LogWebChromeClient;

import app.download.WebChromeDelegate;

public class BaseWebChromeClient extends LogWebChromeClient {
    private static final boolean DEBUG = false;
    private static final String TAG = "WebView";

    private Context context;
    /**
     * True from onShowCustomView until onHideCustomView; onBackPressed reads it to decide whether
     * to consume the back press.
     */
    private boolean isVideoFullscreen;
    /**
     * Every forwarding method calls this without a null check, so a non-null listener must be
     * passed in.
     */
    protected WebChromeDelegate.Listener delegate;

    public BaseWebChromeClient(Context context,
                               WebChromeDelegate.Listener listener,
                               long interval,
                               String logSubject) {
        super(interval, logSubject);
        this.context = context;
        this.delegate = listener;
        isVideoFullscreen = false;
    }

    public boolean isVideoFullscreen(){
        return isVideoFullscreen;
    }

    /**
     * Return a progress view which will appear in the center of the screen while the video is
     * loading as long as the client is in fullscreen mode.
     */
    @Override
    public View getVideoLoadingProgressView() {
        // Returns an empty frame that fills the screen, so no spinner appears while the video
        // loads.
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        delegate.onShowCustomView(view,callback);
    }

    @Override
    public void onHideCustomView() {
        isVideoFullscreen = false;
        delegate.onHideCustomView();
    }

    public boolean onBackPressed() {
        if(isVideoFullscreen){
            // Leaves fullscreen through onHideCustomView, so the delegate is told too, and returns
            // true so the caller does not handle back as well.
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The superclass runs first, then the delegate gets the same progress value.
        super.onProgressChanged(view,newProgress);
        delegate.onProgressChanged(view,newProgress);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);
        delegate.onReceivedTitle(view,title);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The delegate gets the first chance to handle the prompt; the default handling runs only
        // when it returns false.
        if (delegate.onJsPrompt(view, url, message, defaultValue, result)){
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        // The two-argument form passes a null capture value to the delegate.
        delegate.onOpenFileChooser(uploadFile, acceptType, null);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        delegate.onOpenFileChooser(uploadFile, acceptType, capture);

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returns the delegate's answer directly; under the WebChromeClient contract, returning
        // true commits the delegate to calling filePathCallback.
        return delegate.onShowFileChooser(filePathCallback,fileChooserParams);
    }
}
