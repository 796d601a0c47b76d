/*
 * Hosts one WebView that has JavaScript turned on, and hands its link and page-finished events to
 * subclasses. The view is created in onCreateView and destroyed in onDestroyView. Between those
 * two points getWebView and loadUrl act on it; after that they see null, and loadUrl does nothing.
 */
package com.alvatix.premium.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A fragment that shows one WebView. Links go through shouldOpenInApp: false loads them here.
 * onPageReady runs when a page has finished loading.
 */
public abstract class BaseWebViewFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. The subclass then
                // handles it, for example by opening it elsewhere.
                return shouldOpenInApp(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageReady();
            }
        });
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed and the field cleared, so that later loadUrl calls are ignored
        // rather than reaching a dead view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void loadUri(Uri uri) {
        // uri must not be null, because toString is called on it directly.
        loadUrl(uri.toString());
    }

    protected boolean shouldOpenInApp(WebView view, String url) {
        return false;
    }

    public abstract void onPageReady();

    public abstract void scrollToTop();

    public abstract void handleIntentExtras(Bundle args);
}
