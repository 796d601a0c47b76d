/*
 * Hosts a web page in a tab. A subclass supplies the page URL through buildInitialUrl, and
 * getStartUrl reports the screen to analytics before it returns that URL. The WebView callbacks
 * share a progress bar, an offline-tips view and the hasError flag. onPageStarted shows the bar,
 * hides the tips and clears the flag; onReceivedError shows the tips and sets the flag;
 * onPageFinished hides the bar after a delay and logs completion only if no error came in since
 * the start. The views are looked up in onActivityCreated, and until then the callbacks skip them
 * through their null checks.
 */
package com.alvatix.premium.fragment.moweb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mobiu.downloader.R;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.fragment.TabHostFragment;
import com.alvatix.premium.fragment.VideoWebViewFragment;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.util.ProductionEnv;

import java.util.HashMap;

import app.download.Analytics;
import app.download.AnalyticsManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import common.IntentHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import common.ViewExtensions;
import common.WebLogger;

public abstract class BaseMoWebFragment extends VideoWebViewFragment implements TabHostFragment.TabPage {
    /**
     * Shared URL helper that subclasses reach as BaseMoWebFragment.companion; the marker
     * constructor lets it be created with a null argument.
     */
    public static final UrlBuilder companion = new UrlBuilder(null);
    private HashMap cache;
    /**
     * The hosting activity when it implements IntentHandler, otherwise null; set in
     * onActivityCreated and offered each intent first in onOpenIntent.
     */
    private IntentHandler hostCallback;
    /**
     * True from onReceivedError until the next onPageStarted, so a failed load does not also log a
     * finished page.
     */
    private boolean hasError;
    private View noNetworkTipsView;
    private ProgressBar progressBar;

    public static final class UrlBuilder {
        private UrlBuilder() {
        }

        public UrlBuilder(DefaultConstructorMarker marker) {
            this();
        }

        public final String buildUrl(String baseUrl, String queryString) {
            String url;
            boolean isEmpty;
            if (baseUrl == null || baseUrl.length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (isEmpty) {
                ProductionEnv.throwExceptForDebugging(new Throwable("Should not happen"));
                url = Config.CONFIG_HOMEPAGE_URL;
                Intrinsics.checkExpressionValueIsNotNull(url, "Config.CONFIG_HOMEPAGE_URL");
            } else if (StringsKt.contains(baseUrl, "?", false)) {
                // The '?' test is case-sensitive, and only its presence matters: a base ending in
                // '?' still gets '&', as in "p?&a=1".
                url = baseUrl + "&" + encodeParams(queryString);
            } else {
                url = baseUrl + "?" + encodeParams(queryString);
            }
            return url;
        }

        // Percent-encodes each name and value of "a=1&b=2", keeping the separators.
        private final String encodeParams(String params) {
            StringBuilder encoded = new StringBuilder();
            // params must not be null. Only the first '=' splits name from value, so "k=a=b" gives
            // name "k" and value "a%3Db"; a pair without '=' is encoded whole. An empty string
            // gives an empty result, leaving the URL ending in '?' or '&'.
            for (String pair : params.split("&")) {
                // '&' goes in only once something has been written, so the first pair has no
                // leading separator.
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    encoded.append(Uri.encode(pair));
                } else {
                    encoded.append(Uri.encode(pair.substring(0, eq))).append('=').append(Uri.encode(pair.substring(eq + 1)));
                }
            }
            return encoded.toString();
        }
    }

    // The page's URL with its query; a subclass builds it from the fragment's arguments.
    protected abstract String buildInitialUrl(Bundle arguments);

    /**
     * The delayed hide runnables read the bar through this getter, so they see the field as it is
     * when they run.
     */
    protected final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        Intrinsics.checkParameterIsNotNull(container, "container");
        // Inflated without attaching to container; the caller adds the view.
        View inflate = inflater.inflate(R.layout.c0, container, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026layout, container, false)");
        return inflate;
    }

    @Override
    protected ViewGroup findContainer(View root) {
        Intrinsics.checkParameterIsNotNull(root, "root");
        // The cast assumes this view is a ViewGroup.
        View findViewById = root.findViewById(R.id.oc);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "root.findViewById(R.id.webview_container)");
        return (ViewGroup) findViewById;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host activity that does not implement IntentHandler leaves hostCallback null, so
        // onOpenIntent always falls through to super.
        FragmentActivity it = getActivity();
        IntentHandler handler;
        if (it instanceof IntentHandler) {
            handler = (IntentHandler) it;
        } else {
            handler = null;
        }
        this.hostCallback = handler;
        WebView webView = this.webView;
        if (webView != null) {
            webView.setBackgroundColor(getResources().getColor(com.wandoujia.rpc.R.color.background_primary_color));
        }
        View view = getView();
        // Both views are looked up only after the view exists; either may be null, and each
        // callback checks before touching them.
        this.progressBar = view != null ? (ProgressBar) view.findViewById(R.id.of) : null;
        view = getView();
        this.noNetworkTipsView = view != null ? view.findViewById(com.wandoujia.rpc.R.id.tab_no_network_tips_view) : null;
        view = this.noNetworkTipsView;
        if (view != null) {
            // Tapping the offline tips reloads the current page; nothing happens when there is no
            // WebView.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    WebView webView = BaseMoWebFragment.this.webView;
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    @Override
    public void onOpenIntent(WebView view, String url, Intent intent) {
        Context context = getContext();
        // Default handling is skipped only when the host returns true. A missing context, intent
        // or host sends the intent straight to super.
        if (context != null && intent != null) {
            IntentHandler hostCallback = this.hostCallback;
            if (hostCallback != null && hostCallback.handleIntent(context, null, intent)) {
                return;
            }
        }
        super.onOpenIntent(view, url, intent);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        super.onPageStarted(view, url);
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        View noNetworkTipsView = this.noNetworkTipsView;
        if (noNetworkTipsView != null) {
            noNetworkTipsView.setVisibility(View.GONE);
        }
        WebLogger.logPageStarted(url);
        // Reset on every load so that an earlier failure does not suppress this page's finish log.
        this.hasError = false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Past 60 percent the bar is hidden 300 ms later. Progress 61 already hides it while
        // loading continues, and each further update above 60 posts another hide.
        if (newProgress > 60) {
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ProgressBar progressBar = BaseMoWebFragment.this.getProgressBar();
                        if (progressBar != null) {
                            ViewExtensions.setVisible(progressBar, false);
                        }
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            // Hiding on finish as well covers loads whose progress never went above 60.
            progressBar.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ProgressBar progressBar = BaseMoWebFragment.this.getProgressBar();
                    if (progressBar != null) {
                        ViewExtensions.setVisible(progressBar, false);
                    }
                }
            }, 300);
        }
        // An error during this load means only the error log is written for it.
        if (!this.hasError) {
            WebLogger.logPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        View noNetworkTipsView = this.noNetworkTipsView;
        if (noNetworkTipsView != null) {
            // The tips stay visible until the next onPageStarted hides them.
            noNetworkTipsView.setVisibility(View.VISIBLE);
        }
        Log.e("WEB", "onReceivedError:" + errorCode + ":" + description + ":" + failingUrl);
        WebLogger.logPageError(failingUrl, errorCode, description);
        this.hasError = true;
    }

    // VideoWebViewFragment loads this URL once the view is ready.
    @Override
    public String getStartUrl(Bundle arguments) {
        String url;
        if (arguments != null) {
            url = arguments.getString("url");
        } else {
            url = null;
        }
        String it = "invalid-url";
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.parse(it)");
            it = uri.getPath();
            Intrinsics.checkExpressionValueIsNotNull(it, "Uri.parse(it).path");
        }
        Analytics.trackScreen(it);
        // buildInitialUrl gets the same arguments bundle. The screen view is reported before
        // loading.
        String fullUrl = buildInitialUrl(arguments);
        // This second report sends the same screen name with the fully built URL under "full_url".
        AnalyticsManager.getInstance().reportScreen(it, new ReportPropertyBuilder().setProperty("full_url", fullUrl));
        return fullUrl;
    }

    @Override
    public void refreshPage() {
        WebView webView = this.webView;
        if (webView != null) {
            // Refresh is sent to the page as a "page.refresh" event rather than a WebView reload.
            // It does nothing when there is no WebView.
            webView.evaluateJavascript("window.dispatchEvent(new Event('page.refresh'));", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clearCache dispatches to any subclass override, so the subclass's map is the one
        // cleared.
        clearCache();
    }

    /**
     * A null cache is left alone.
     */
    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }
}
