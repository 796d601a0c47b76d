/*
 * Shows a contribution web form inside the screen. onCreate creates the web view in its container,
 * configures it, and loads a link taken from the "pref.user_contribute_config" preferences,
 * falling back to a per-language default. The progress bar follows load progress and is hidden 800
 * ms after a page finishes by posting the activity itself, which is the Runnable. onDestroy clears
 * the page and pending callbacks, the view is destroyed later in onDetachedFromWindow, and back
 * presses walk the web history first.
 */
package com.alvatix.premium.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobiu.downloader.R;
import com.alvatix.premium.web.NoCrashWebView;

import com.alvatix.premium.configs.Config;

import app.download.ViewUtil;

public class ContributeActivity extends BaseSwipeBackActivity implements Runnable {
    NoCrashWebView webView;
    @BindView(R.id.contribute_progress)
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at);
        ButterKnife.bind(this);

        webView = ViewUtil.createWebView(this, (FrameLayout) findViewById(com.wandoujia.rpc.R.id.container_webview),
                NoCrashWebView.class);
        // createWebView can return null. In that case the progress bar is hidden and nothing else
        // is set up, and later methods that use the view check for null first.
        if (webView == null) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        mProgressBar.setMax(100);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = webView.getSettings();
        //set zoom controls to false
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view instead of leaving the screen.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Removing the pending hide first keeps only one scheduled. If two pages finish
                // 500 ms apart, the bar is hidden 800 ms after the second.
                webView.removeCallbacks(ContributeActivity.this);
                webView.postDelayed(ContributeActivity.this, 800);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }
        });
        webView.loadUrl(getFormLink());
    }

    private String getFormLink() {
        return getSharedPreferences("pref.user_contribute_config", Context.MODE_PRIVATE)
                .getString("form-link", getDefaultFormUrl());
    }

    private String getDefaultFormUrl() {
        // The code is lower-cased, so "AR" and "ar" pick the same form, and any language other
        // than ar, es or pt gets the default form.
        String lang = Config.getLanguageCode().toLowerCase();
        switch (lang) {
            case "ar":
                return "https://docs.google.com/forms/d/e/YOUR_FORM_ID_AR/viewform";
            case "es":
                return "https://docs.google.com/forms/d/e/YOUR_FORM_ID_ES/viewform";
            case "pt":
                return "https://docs.google.com/forms/d/e/YOUR_FORM_ID_PT/viewform";
            default:
                return "https://docs.google.com/forms/d/e/YOUR_FORM_ID_DEFAULT/viewform";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView == null) {
            return;
        }
        webView.removeCallbacks(ContributeActivity.this);
        // The client is detached and an empty page is loaded so that no further page callbacks
        // run. destroy itself is left to onDetachedFromWindow.
        webView.setWebViewClient(null);
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView == null) {
            return;
        }
        webView.destroy();
        // Cleared so that later calls such as onBackPressed skip the destroyed view.
        webView = null;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void run() {
        mProgressBar.setVisibility(View.GONE);
    }
}
