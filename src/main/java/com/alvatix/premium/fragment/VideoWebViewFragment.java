/*
 * Hosts a WebView that browses video pages and turns what it finds into downloads, shares and
 * analytics reports. WebView events arrive through the WebViewController.Callback methods, and
 * onPageStarted, onProgressChanged, onUpdateVisitedHistory and onPageFinished all funnel into
 * checkUrlChanged, which resets per-URL state and schedules a delayed download-button check.
 * Plugins built in onActivityCreated post numbered messages to a shared RequestHandler, which
 * updates the download button, opens format pickers or routes intents, and drops them once the
 * fragment or its activity is gone. The WebView must exist before plugins attach, and
 * onDestroyView detaches the plugins and clears every queued message.
 */
package com.alvatix.premium.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tordevio.larkloader.widget.DownloaderWebView;
import com.tordevio.larkloader.widget.StyledDownloadButton;
import com.mobiu.downloader.R;
import com.alvatix.base.BaseFragment;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.anim.Animations;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.BatchDownloadFormatFragment;
import com.alvatix.premium.dialog.ChooseFormatPopupFragment;
import com.alvatix.premium.log.LaunchLogger;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.webview.PluginForIndividualVideoSites;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import app.download.AccountManager;
import app.download.WebEvent;
import app.download.IntentRouter;
import app.download.InterceptEvent;
import app.download.BatchDownloadInfo;
import app.download.VideoUrlUtil;
import app.download.Searchable;
import app.download.PageCallback;
import app.download.AnimationBuilder;
import app.download.AppComponent;
import app.download.WebViewController;
import app.download.SecretPrefs;
import app.download.VideoInfoExtractTask;
import app.download.ExtractWhitelist;
import app.download.Analytics;
import app.download.ReportProperty;
import app.download.AnalyticsManager;
import app.download.ActionParams;
import app.download.ActionHandler;
import app.download.ActionData;
import app.download.ClipboardHelper;
import app.download.ShortcutManager;
import app.download.FullScreenHelper;
import app.download.DownloadDialogHelper;
import app.download.PackageUtil;
import app.download.DialogUtil;
import app.download.MusicBarHelper;
import app.download.DeviceHelper;
import app.download.FileNames;
import app.download.WebViewStatsTracker;
import app.download.WebViewCallbacks;
import app.download.ViewUtil;
import app.download.ResourceInterceptor;
import app.download.DefaultPageRecorder;
import app.download.PageRecorder;
import app.download.SniffPlugin;
import app.download.ExtractorPlugin;
import app.download.DownloadPlugin;
import app.download.SearchInterceptPlugin;
import app.download.NoopPlugin;
import app.download.WebViewPlugin;
import app.download.WebViewVisibility;
import app.download.ToolbarView;
import app.download.ProgressListener;
import app.download.UrlTracker;
import javax.inject.Inject;
import app.download.HistoryRecord;
import app.download.ToolbarLayoutFactory;
import app.download.MenuHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods first check webViewController for null, because onCreateView leaves it unset when
 * the layout or the WebView cannot be created.
 */
public class VideoWebViewFragment extends BaseFragment
    implements Searchable, PageCallback, WebViewController.Callback,
    ShortcutManager.Listener, WebViewCallbacks, WebViewVisibility {

  /**
   * Every plugin and every delayed step posts to this one handler, so removing a message code here
   * cancels that pending work; it holds the fragment only weakly.
   */
  private final Handler handler = new RequestHandler(this);
  /**
   * Page begin and end come from visibility changes, and playback state from onPlayingChanged;
   * onPageEndStats adds the page details just before closing a page.
   */
  private final WebViewStatsTracker statsTracker = new WebViewStatsTracker();
  /**
   * Consulted first in shouldInterceptRequest, and only while the application-wide ad-block switch
   * is on; its own switch comes from the ad_block argument and its page URL from onPageStarted.
   */
  private final ResourceInterceptor resourceInterceptor = new ResourceInterceptor();

  /**
   * Filled by the component injection in onCreate, so it is null before that call.
   */
  @Inject public IntentRouter intentRouter;
  /**
   * Also filled by the injection in onCreate; handleInterceptMessage uses it to decide whether an
   * intercepted video was handed off.
   */
  @Inject public AccountManager accountManager;
  private final String accountUrl = "https://m.youtube.com/feed/account";
  /**
   * Read from the url argument, or Config.sitePageUrl when that is empty; it is loaded on the
   * WebView's first animation frame after onActivityCreated.
   */
  private String startUrl;
  /**
   * At most one extraction is kept; checkExtractTask and onDownloadRequested cancel it when the
   * page moves to another video, and onStop cancels it outright.
   */
  private VideoInfoExtractTask videoInfoTask;
  protected WebViewController webViewController;
  /**
   * Same object as the controller's WebView, set only when createWebView succeeds.
   */
  protected WebView webView;
  private StyledDownloadButton downloadButton;

  /**
   * Bound to the shared toolbar layout each time the fragment becomes visible, so it stays null
   * until then.
   */
  private EditText addressEdit = null;
  private ImageView favoriteIcon = null;

  private ProgressBar progressBar;

  private Context appContext;
  /**
   * Set only when the host activity implements UrlListener; receives URL changes and title
   * updates.
   */
  private UrlListener hostCallback;
  private ProgressListener progressListener;
  private ToolbarView toolbarView;

  /**
   * Null when ExtractorPlugin.isEnabled() is false or after onDestroyView, so each use checks it.
   */
  protected ExtractorPlugin extractorPlugin;

  private View customView;
  private List<WebViewPlugin> plugins;
  private DismissListener dismissListener;
  private ActionHandler actionHandler;

  /**
   * Pending single-file chooser callback from the older openFileChooser path; cleared after it is
   * answered.
   */
  private ValueCallback<Uri> fileCallback;
  /**
   * Pending multi-file chooser callback from onShowFileChooser; when both are set,
   * onActivityResult serves this one first.
   */
  private ValueCallback<Uri[]> filePathCallback;
  PageRecorder pageRecorder;

  private WebChromeClient.CustomViewCallback customViewCallback;

  /**
   * Time of the last landscape reload, used by isClickAllowed to space reloads at least one second
   * apart.
   */
  private long lastFullscreenToggle;
  /**
   * Last URL that maybeUpdateButton acted on; onUrlChanged clears it so the next check for a new
   * page is not skipped as a duplicate.
   */
  private String lastButtonUrl;
  /**
   * The URL from the most recent onPageStarted, reported to the stats tracker when a page view
   * ends.
   */
  private String pageStartedUrl;
  /**
   * Set through message 22; when non-empty, share() uses it in place of the WebView's current URL.
   */
  private String shareUrlOverride;
  /**
   * When set, a download requested for the initial URL adds this value to the history.
   */
  private String logDownloadUrl;

  /**
   * Video info delivered by message 3 for the current page; onDownloadRequested reuses it when the
   * source URL matches, and onUrlChanged clears it.
   */
  private VideoInfo currentVideoInfo;

  /**
   * Last URL passed to onUrlChanged; checkUrlChanged compares against it so one page change is
   * handled only once.
   */
  private String currentUrl;
  private String initialUrl;
  private String pageTitle;
  private String position;

  /**
   * Keeps the original auto_download flag after onStart consumes autoDownloadOnStart, so
   * intercepted-video intents can still carry it.
   */
  private boolean autoDownloadExtra = false;
  private boolean incognitoMode = false;
  private boolean adBlock = true;
  private boolean autoDownloadOnStart = false;
  private boolean showAddressBar = false;
  private boolean showToolbar = false;
  /**
   * True only between a successful onCreateView and onDestroyView; onJsPrompt cancels prompts
   * outside that window.
   */
  private boolean viewReady = false;
  private boolean pageStarted;
  /**
   * Requested orientation saved when a fullscreen custom view appears and restored when it hides.
   */
  private int originalOrientation;


  /**
   * Pages on these hosts are excluded by needsVideoTag, so they never get the wait-for-video-tag
   * state.
   */
  public static final String[] FACEBOOK_HOSTS = {"facebook.com"};
  public static final String[] PLAYER_HOSTS = {"vimeo.com", "facebook.com"};
  /**
   * Pages on these hosts are also excluded by needsVideoTag.
   */
  private static final String[] APP_HOSTS = {"mediasite.example", "mediavideo.example"};
  /**
   * A supported URL on one of these hosts counts as downloadable even when the extractor does not
   * list it as a known site.
   */
  private static final String[] IDENTIFIED_HOSTS = {"vimeo.com", "facebook.com", "shortlink.example"};
  private static final String[] INSTAGRAM_HOSTS = {"instagram.com"};


  /**
   * Static, so all instances share it and at most one playlist guide dialog shows at a time.
   */
  private static boolean guideShowing;
  /**
   * Stored as true once the user answers the playlist guide, after which it no longer shows.
   */
  private  final String playlistGuideKey = "youtube-webview-playlist-guide-shown";

  /**
   * Returns true only for a URL whose host matches INSTAGRAM_HOSTS and whose first path segment is
   * exactly "p"; for a matching host with path /p/abc, segment 0 is "p" and the result is true. A
   * matching host with no path makes get(0) throw, which is caught and gives false.
   */
  public static boolean isPlaylistUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    Uri uri = Uri.parse(url);
    try {
      if (FileNames.matchesHost(INSTAGRAM_HOSTS, url) && "p".equals(uri.getPathSegments().get(0))) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The application context outlives the activity; it is used for the ShortcutManager lookups
    // and layout inflation, and cleared again in onDetach.
    appContext = context.getApplicationContext();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // The application object must implement AppComponent.Holder, or this cast throws; injection
    // fills the two @Inject fields.
    AppComponent.Holder holder = (AppComponent.Holder) getContext().getApplicationContext();
    holder.getComponent().inject(this);

    pageRecorder = new DefaultPageRecorder(PhoenixApplication.getInstance());

    Bundle args = getArguments();
    if (args != null) {
      // Reads the url key of the arguments, falling back to Config.sitePageUrl when it is missing
      // or empty.
      startUrl = getStartUrl(args);
      initialUrl = startUrl;
      // The same flag goes into two fields: this one is consumed once in onStart, while
      // autoDownloadExtra keeps the value.
      autoDownloadOnStart = args.getBoolean("auto_download", false);
      autoDownloadExtra = autoDownloadOnStart;
      showAddressBar = args.getBoolean("show_address_bar", false);
      showToolbar = args.getBoolean("show_toolbar", false);
      incognitoMode = args.getBoolean("incognito_mode");
      pageTitle = args.getString("title");
      adBlock = args.getBoolean("ad_block", true);
      // Defaults to "webview" so analytics and the format popup always get a position.
      position = args.getString("pos");
      if (position == null) {
        position = "webview";
      }
      logDownloadUrl = args.getString("log_download_url");
    }
    // Runs even without arguments, so ad blocking stays on by default.
    resourceInterceptor.setAdBlockEnabled(adBlock);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The URL is stored under the same url key that getStartUrl reads.
    if (webViewController != null && webViewController.getWebView() != null) {
      outState.putString("url", webViewController.getWebView().getUrl());
    }
    outState.putString("pos", position);
    outState.putString("title", pageTitle);
  }

  @Override
  public void reportScreenView() {
    Analytics.trackScreen("/detail");
    AnalyticsManager.getInstance().reportScreen("/detail",
        new ReportPropertyBuilder().setProperty("full_url", initialUrl));
    if (extractorPlugin != null) {
      extractorPlugin.reportPageView(initialUrl);
    }
  }

  /**
   * Overridable layout hook; returning null makes onCreateView return null with no WebView or
   * controller.
   */
  protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.pr, container, false);
  }

  /**
   * Overridable hook for the view that createWebView places the WebView into.
   */
  protected ViewGroup findContainer(View view) {
    return (ViewGroup) view.findViewById(com.wandoujia.rpc.R.id.container_webview);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflateLayout(inflater, container);
    if (null == view) {
      return null;
    }

    // Reset for each new view, since the fragment instance can outlive its view.
    pageStarted = false;

    progressBar = (ProgressBar) view.findViewById(R.id.v_);
    if (progressBar != null) {
      // Matches the 0 to 100 range that onProgressChanged receives.
      progressBar.setMax(100);
    }
    downloadButton = (StyledDownloadButton) view.findViewById(R.id.tj);

    // Taken before the WebView is built and passed to the controller along with it.
    long start = System.currentTimeMillis();
    ViewGroup container2 = findContainer(view);
    DownloaderWebView webView = ViewUtil.createWebView(getActivity(), container2, DownloaderWebView.class);
    // Without a WebView the layout is still shown, but the controller stays null and every later
    // guard skips its work.
    if (webView == null) {
      return view;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Third-party cookies are allowed only outside incognito mode; this cookie API exists only
      // from Lollipop on.
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, !incognitoMode);
    }
    webViewController = new WebViewController(this, webView, start);
    // When the WebView regains focus the host is told its URL again, for example after the address
    // field had focus.
    webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          notifyUrlChanged(((WebView) v).getUrl());
        }
      }
    });
    this.webView = webView;
    viewReady = true;
    return view;
  }

  @Override
  protected void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (visible) {
      // On becoming visible, the toolbar layout shared by the host is rebound to this fragment:
      // the address field gets currentUrl and the favorite icon acts on this page; then stats
      // start and the controller is told.
      View toolbarLayout = ToolbarLayoutFactory
        .getToolbarLayout(getActivity(), incognitoMode);
      if (toolbarLayout != null) {
        // The toolbar's navigation group is hidden on this screen; the ids looked up here must
        // exist in the toolbar layout or these calls throw.
        View navLayout = toolbarLayout.findViewById(R.id.iy);
        navLayout.setVisibility(View.GONE);

        // 找到 addressBar
        addressEdit = (EditText) toolbarLayout.findViewById(R.id.iz);
        addressEdit.setText(currentUrl);

        favoriteIcon = (ImageView) toolbarLayout.findViewById(R.id.j0);
        favoriteIcon.setVisibility(View.VISIBLE);
        // The listener reads currentUrl and the title when clicked, so it always acts on the page
        // shown at click time.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ClipboardHelper.toggleFavorite(getActivity(), currentUrl, getCurrentTitle());
          }
        });
        // Sets the icon's selected state at once, without waiting for a ShortcutManager change.
        refreshFavoriteState();
      }
      onPageBeginStats();
      if (webViewController != null) {
        webViewController.onVisible();
      }
    } else {
      // On hiding, the controller is told before the page view is closed in the stats.
      if (webViewController != null) {
        webViewController.onInvisible();
      }
      onPageEndStats();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (webViewController == null) {
      return;
    }
    // Plugins are built here because createPlugins needs the activity, the context and the
    // handler; their list order decides which plugin wins in the override, intercept and prompt
    // loops.
    plugins = createPlugins();
    for (WebViewPlugin plugin : plugins) {
      plugin.attach(getActivity(), webViewController.getWebView());
    }
    FragmentActivity activity = getActivity();
    if (activity instanceof UrlListener) {
      hostCallback = (UrlListener) activity;
    }
    // The first load waits for the WebView's next animation frame, after it has been laid out;
    // updateNavigation then fills the toolbar for the start URL.
    ViewCompat.postOnAnimation(webViewController.getWebView(), new Runnable() {
      @Override
      public void run() {
        loadUrl(startUrl);
        updateNavigation(startUrl);
      }
    });
    // Built after createPlugins so it receives extractorPlugin, which is null when extraction is
    // disabled.
    actionHandler = new ActionHandler(extractorPlugin);

    // Registered here and removed in onDestroyView, so favorite changes reach refreshFavoriteState
    // only while the view exists.
    ShortcutManager.getInstance(appContext).addListener(this);
  }

  @Override
  public void refreshFavoriteState() {
    if (favoriteIcon != null) {
      // Selected state mirrors whether currentUrl is a saved favorite; a null currentUrl is passed
      // through as is.
      boolean favorited = ShortcutManager.getInstance(appContext).isFavorite(currentUrl);
      favoriteIcon.setSelected(favorited);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    MenuHelper.initMenu(menu, incognitoMode);
    MenuHelper.updateMenu(getContext(), menu, incognitoMode);
  }

  public String getStartUrl(Bundle savedInstanceState) {
    // Returns the url entry when non-empty, else the configured site page; e.g. a bundle without
    // url yields Config.sitePageUrl.
    String url = savedInstanceState != null ? savedInstanceState.getString("url") : null;
    return TextUtils.isEmpty(url) ? Config.sitePageUrl : url;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 10000 is the request code pickImage uses; any other result is left to the superclass.
    if (requestCode == 10000) {
      if (fileCallback == null && filePathCallback == null) {
        return;
      }

      // Null when the user cancelled or the picker sent no intent, which still answers the pending
      // callback.
      Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
      // The Uri[] callback is served first; only the older single-Uri callback takes the plain
      // result.
      if (filePathCallback != null) {
        handleFilePickerResult(requestCode, resultCode, data);
      } else if (fileCallback != null) {
        // the value to insert into a file chooser input tag
        fileCallback.onReceiveValue(result);
        fileCallback = null;
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void handleFilePickerResult(int requestCode, int resultCode, Intent data) {
    // Repeats the caller's checks so this method can be reached directly without a stale callback.
    if (requestCode != 10000 || filePathCallback == null) {
      return;
    }

    if (resultCode == Activity.RESULT_OK && data != null) {
      String dataString = data.getDataString();
      ClipData clipData = data.getClipData();
      Uri[] results = null;
      // A single picked item arrives as the data string and wins over the clip data; several items
      // come only as clip data, so picking three images gives an array of three URIs.
      if (dataString != null) {
        results = new Uri[] {Uri.parse(dataString)};
      } else if (clipData != null) {
        results = new Uri[clipData.getItemCount()];
        for (int i = 0; i < clipData.getItemCount(); i++) {
          ClipData.Item item = clipData.getItemAt(i);
          results[i] = item.getUri();
        }
      }
      deliverFilePaths(results);
      return;
    }
    // Failure or cancellation still answers the callback, with null.
    deliverFilePaths((Uri[]) null);
  }

  private void deliverFilePaths(Uri[] results) {
    // The callback is cleared after use so a later result cannot reach an answered chooser.
    filePathCallback.onReceiveValue(results);
    filePathCallback = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs once per fragment: YouTube video start URLs are handled by the in-page download flow on
    // the next frame, and any other URL goes to VideoUrlUtil.
    if (autoDownloadOnStart) {
      autoDownloadOnStart = false;
      if (webViewController != null && VideoUrlUtil.isYoutubeVideoUrl(startUrl)) {
        ViewCompat.postOnAnimation(webViewController.getWebView(), new Runnable() {
          @Override
          public void run() {
            onDownloadRequested(startUrl);
          }
        });
      } else {
        VideoUrlUtil.handleAutoDownload(startUrl);
      }
    }
  }

  /**
   * Builds four or five plugins: site plugin, download plugin and sniffer, the extractor when
   * enabled, and then either the search interceptor or a no-op plugin.
   */
  protected List<WebViewPlugin> createPlugins() {
    List<WebViewPlugin> plugins = new ArrayList<>();
    plugins.add(new PluginForIndividualVideoSites(handler));
    plugins.add(new DownloadPlugin(handler));
    plugins.add(new SniffPlugin());
    if (ExtractorPlugin.isEnabled()) {
      extractorPlugin = new ExtractorPlugin(handler);
      // autoDownloadOnStart still holds its argument value here, because onStart runs after
      // onActivityCreated and clears it later.
      extractorPlugin.setAutoDownload(autoDownloadOnStart);
      plugins.add(extractorPlugin);
    }
    if (shouldUseYoutubeSearch()) {
      plugins.add(new SearchInterceptPlugin(getActivity()));
    } else {
      plugins.add(new NoopPlugin());
    }
    return plugins;
  }

  /**
   * Both the stored switch (off by default) and MusicBarHelper support are required.
   */
  private boolean shouldUseYoutubeSearch() {
    Context context = getContext();
    final SharedPreferences prefs = context.getSharedPreferences(
        "pref.switches", Context.MODE_PRIVATE);
    boolean enabledInSwitch = prefs.getBoolean("key.intercept_youtube_webview_search", false);
    return enabledInSwitch && MusicBarHelper.isSupported();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Leaving the screen closes a resolving dialog and cancels extraction, so returning requires a
    // fresh extraction.
    DialogUtil.dismissProgress();
    if (videoInfoTask != null) {
      videoInfoTask.cancel();
      videoInfoTask = null;
    }
    if (webViewController != null) {
      webViewController.onStop();
    }
  }

  @Override
  public void onDestroyView() {
    // Cleared before teardown so JavaScript prompts that arrive during destruction are cancelled.
    viewReady = false;
    super.onDestroyView();
    if (webViewController != null) {
      webViewController.destroy();
    }
    actionHandler = null;
    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        plugin.detach();
      }
      // After detaching, the list is emptied so later callbacks loop over nothing.
      plugins.clear();
    }
    extractorPlugin = null;
    // Drops every queued message, including the delayed button check and the resolving-dialog
    // timeout, so none of them touches the destroyed view.
    handler.removeCallbacksAndMessages(null);
    progressListener = null;
    ShortcutManager.getInstance(appContext).removeListener(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // After detach the ShortcutManager lookups in this fragment have no context.
    appContext = null;
  }

  public void setToolbarController(ToolbarView toolbarView) {
    this.toolbarView = toolbarView;
  }

  private boolean isClickAllowed() {
    // Allows an action once 1000 ms have passed since the last landscape reload; a reload at t=0
    // blocks another at t=600 but allows one at t=1200.
    if (System.currentTimeMillis() - lastFullscreenToggle < 1000) {
      return false;
    }
    return true;
  }

  @Override
  public void onPageStarted(WebView view, final String url) {
    if (!pageStarted) {
      pageStarted = true;
    }
    // Kept for the stats tracker, which reports the URL where the page load began.
    pageStartedUrl = url;
    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        plugin.onPageStarted(view, url);
      }
    }
    ProductionEnv.debugLog("VideoWebView", "onPageStarted: " + url);
    // Ad-block decisions in shouldInterceptRequest are made relative to this page URL.
    resourceInterceptor.setPageUrl(url);

    checkUrlChanged(url);
  }

  /**
   * A null URL falls back to the WebView's own URL; empty or unchanged URLs are ignored, so the
   * start, progress and finish callbacks of one page trigger onUrlChanged only once.
   */
  private void checkUrlChanged(String url) {
    if (webViewController == null) {
      return;
    }
    if (url == null) {
      url = webViewController.getWebView().getUrl();
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    if (TextUtils.equals(url, currentUrl)) {
      return;
    }
    ProductionEnv.debugLog("VideoWebView", "testIfUrlChanged: " +
      "currentUrl= " + currentUrl + ", newUrl= " + url);
    onUrlChanged(url);
  }

  private static boolean matchesIdentifiedHost(String url) {
    return FileNames.matchesHost(IDENTIFIED_HOSTS, url);
  }

  /**
   * Steps run in a fixed order: the address field, the progress dismissal, a reset of per-URL
   * state, then navigation, button, host, extraction, favorite and delayed checks, and finally the
   * plugins.
   */
  private void onUrlChanged(String url) {
    ProductionEnv.debugLog("VideoWebView", "onUrlChanged: url= " + url);
    if (TextUtils.isEmpty(url)) {
      return;
    }
    if (addressEdit != null) {
      addressEdit.setText(url);
    }
    // Message 8 closes a resolving dialog that may still be open from the previous page.
    handler.sendEmptyMessage(8);
    currentUrl = url;
    // Clearing both fields lets the delayed check and the next download request work from scratch
    // for the new page.
    lastButtonUrl = null;
    currentVideoInfo = null;

    updateNavigation(url);
    // Only a provisional state here; the delayed check below may refine it.
    updateDownloadButton(statusFor(url), null);
    notifyUrlChanged(url);
    checkExtractTask(url);
    refreshFavoriteState();

    // Only the newest URL keeps a pending check: two changes within 500 ms leave just the second
    // one, and case 1 in the handler removes duplicates again.
    handler.removeMessages(1);
    if (PhoenixApplication.getExtractor().isSupported(url)) {
      handler.sendMessageDelayed(handler.obtainMessage(1, url), 500);
    }
    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        plugin.onUrlChanged(url);
      }
    }
  }

  /**
   * Requires extractor support plus either an identified host or a site the extractor knows.
   */
  private static boolean isDownloadable(String url) {
    return PhoenixApplication.getExtractor().isSupported(url) &&
        (matchesIdentifiedHost(url) || PhoenixApplication.getExtractor().isKnownSite(url));
  }


  private DownloadButtonStatus statusFor(String url) {
    return isDownloadable(url) ? DownloadButtonStatus.GONE :
        (needsVideoTag(url) ? DownloadButtonStatus.DISABLE_WAIT_FOR_VIDEO_TAG :
            DownloadButtonStatus.GONE);
  }

  /**
   * The requested status can only be lowered to GONE by realUrl, never raised, and each call
   * replaces the button's click listener with one that matches the new status.
   */
  private void updateDownloadButton(DownloadButtonStatus status, String realUrl) {
    if (downloadButton == null) {
      return;
    }

    // If realUrl's own status is GONE, it overrides the requested status; any other status for
    // realUrl is ignored.
    if (!TextUtils.isEmpty(realUrl)) {
      DownloadButtonStatus realStatus = statusFor(realUrl);
      if (realStatus == DownloadButtonStatus.GONE) {
        status = realStatus;
      }
    }

    boolean isYouTube = VideoUrlUtil.isYoutubeVideoUrl(realUrl);
    // For YouTube video URLs the button is hidden unless the package named here is installed.
    if (isYouTube && !PackageUtil.isInstalled(appContext, "com.alvatix.premium")) {
      status = DownloadButtonStatus.GONE;
    }

    switch (status) {
    case ENABLE_BY_VIDEO_TAG:
    case ENABLE: {
      // Captured for the listener: after a download started from a video tag, the button returns
      // to waiting for the next tag.
      final boolean byVideoTag = status == DownloadButtonStatus.ENABLE_BY_VIDEO_TAG;
      final String url = realUrl;
      // YouTube video pages get a share action in style 1 rather than a direct download.
      if (isYouTube) {
        downloadButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            share();
          }
        });
        downloadButton.setButtonStyle(1);
      } else {
        downloadButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onDownloadRequested(url);
            if (byVideoTag) {
              updateDownloadButton(DownloadButtonStatus.DISABLE_WAIT_FOR_VIDEO_TAG, null);
            }
          }
        });
        downloadButton.setButtonStyle(0);
      }

      downloadButton.setPageUrl(currentUrl);
      downloadButton.setVisibility(View.VISIBLE);
      break;
    }
    // The click asks the extractor plugin to start a script-driven download, and does nothing when
    // extraction is disabled.
    case ENABLE_BY_JSBRIDGE:
      downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (extractorPlugin != null) {
            extractorPlugin.startJsDownload();
          }
        }
      });
      downloadButton.setButtonStyle(0);
      downloadButton.setPageUrl(currentUrl);
      downloadButton.setVisibility(View.VISIBLE);
      break;
    // The listener reads the WebView URL at click time instead of capturing one now.
    case MULTI_SELECT:
      downloadButton.setButtonStyle(2);
      downloadButton.setPageUrl(currentUrl);
      downloadButton.setVisibility(View.VISIBLE);
      downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onMultiSelect(getCurrentUrl());
        }
      });
      break;
    // Both disabled states only rebind a button that is already shown; a hidden button stays
    // hidden, so these states do not reveal it.
    case DISABLE_WAIT_FOR_VIDEO_TAG:
      if (downloadButton.getVisibility() != View.GONE) {
        downloadButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
              new SimpleMaterialDesignDialog.Builder(activity)
                  .setTitle(com.wandoujia.rpc.R.string.dialog_title_wait_for_video_tag)
                  .setMessage(com.wandoujia.rpc.R.string.dialog_message_wait_for_video_tag)
                  .setCancelable(true)
                  .setPositiveButton(com.wandoujia.rpc.R.string.ok, null)
                  .show();
            }
          }
        });
        downloadButton.setButtonStyle(0);
        downloadButton.setPageUrl(currentUrl);
      }
      break;
    case DISABLE_NOT_IN_DETAIL_PAGE:
      if (downloadButton.getVisibility() != View.GONE) {
        downloadButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
              new SimpleMaterialDesignDialog.Builder(activity)
                  .setTitle(com.wandoujia.rpc.R.string.dialog_title_not_in_detail_page)
                  .setMessage(com.wandoujia.rpc.R.string.dialog_message_not_in_detail_page)
                  .setCancelable(true)
                  .setPositiveButton(com.wandoujia.rpc.R.string.ok, null)
                  .show();
            }
          }
        });
        downloadButton.setButtonStyle(0);
        downloadButton.setPageUrl(currentUrl);
      }
      break;
    case LOADING:
      downloadButton.setVisibility(View.GONE);
      break;
    default:
      downloadButton.setVisibility(View.GONE);
    }

    // Drops a queued message 2 so it cannot reset the status just set.
    handler.removeMessages(2);
    switch (status) {
    case ENABLE_BY_VIDEO_TAG:
    case ENABLE:
    case ENABLE_BY_JSBRIDGE:
    case MULTI_SELECT:
      // Only visible enabled states shake, for 800 + 500 = 1300 ms.
      if (downloadButton.getVisibility() == View.VISIBLE) {
        AnimationBuilder.with(Animations.SHAKE).duration(800 + 500)
            .interpolator(new DecelerateInterpolator()).playOn(downloadButton);
      }
      break;
    default:
    }
  }

  /**
   * Callers pass a non-empty URL; startsWith needs a non-null value.
   */
  private static boolean needsVideoTag(String url) {
    return !FileNames.matchesHost(APP_HOSTS, url) &&
        !url.startsWith("file:///") &&
        !FileNames.matchesHost(FACEBOOK_HOSTS, url);
  }

  /**
   * Keeps the task when the URL is unchanged, or when both URLs are YouTube URLs with the same
   * non-empty video id, e.g. the same video with and without an extra query parameter; otherwise
   * the task is cancelled and cleared.
   */
  private void checkExtractTask(String newUrl) {
    if (videoInfoTask == null) {
      return;
    }
    if (TextUtils.equals(videoInfoTask.getUrl(), newUrl)) {
      return;
    }
    // Keep old tasks for youtube.
    if (VideoUrlUtil.isYoutubeUrl(newUrl) && VideoUrlUtil.isYoutubeUrl(videoInfoTask.getUrl())) {
      String oldId = VideoUrlUtil.getVideoId(videoInfoTask.getUrl());
      String newId = VideoUrlUtil.getVideoId(newUrl);
      if (!TextUtils.isEmpty(oldId) && !TextUtils.isEmpty(newId) && oldId.equals(newId)) {
        return;
      }
    }

    videoInfoTask.cancel();
    videoInfoTask = null;
  }

  /**
   * Lets the extractor plugin know the resolving dialog for this URL was closed.
   */
  private void notifyDismissed(String url) {
    if (extractorPlugin != null) {
      extractorPlugin.onResolveDismissed(url);
    }
  }

  /**
   * Handles message 23: two event names become analytics reports, and any other name is passed to
   * ProductionEnv.throwExceptForDebugging.
   */
  private void handleEventMessage(Message message) {
    WebEvent data = (WebEvent) message.obj;
    switch (data.getEventName()) {
    case "YouTubeWebPlayback":
      String url = data.getContentUrl();
      String videoId = VideoUrlUtil.getVideoId(url);
      String listId = VideoUrlUtil.getListId(url);
      ReportProperty builder = new ReportPropertyBuilder()
          .setEventName(data.getEventName())
          .setAction(data.getAction())
          .setProperty("title", data.getTitle())
          .setProperty("content_url", url)
          .setProperty("yt_video_id", videoId)
          .setProperty("video_duration", data.getDuration())
          .setProperty("play_position", data.getPlayPosition())
          .setProperty("played_time", data.getPlayedTime());
      // The list id is added only when the content URL carries one.
      if (listId != null) {
        builder.setProperty("list_id", listId);
      }
      AnalyticsManager.getInstance().report(builder);
      break;
    case "YouTubeWebviewPlaylist":
      AnalyticsManager.getInstance().report(new ReportPropertyBuilder()
          .setEventName(data.getEventName())
          .setAction(data.getAction())
          .setProperty("list_url", data.getListUrl())
          .setProperty("list_type", data.getListType())
          .setProperty("error", data.getError())
      );
      break;
    default:
      ProductionEnv.throwExceptForDebugging(new IllegalArgumentException(
          "Unknown event found, event " + data.getEventName()
      ));
    }
  }

  /**
   * Handles message 33: an intercepted video becomes a view intent to this app, carrying title,
   * author, counts and a cover image; if the account manager takes it, the WebView leaves the
   * video page.
   */
  private void handleInterceptMessage(Message message) {
    Context context = getActivity();
    if (context == null) {
      return;
    }
    InterceptEvent event = (InterceptEvent) message.obj;
    String title = event.getTitle();
    String url = event.getUrl();
    String author = event.getAuthor();
    int duration = event.getDuration();
    long playCount = event.getPlayCount();
    // Title, URL and a non-empty video id are all required before any intent is built.
    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
      return;
    }
    String id = VideoUrlUtil.getVideoId(url);
    if (TextUtils.isEmpty(id)) {
      return;
    }

    // The cover address places the video id between a fixed image prefix and /hqdefault.jpg.
    String coverUrl = "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";
    String route;
    // The route path follows the application's useDetailPage setting.
    if (PhoenixApplication.getInstance().useDetailPage()) {
      route = "/detail";
    } else {
      route = "/watch";
    }
    // setPackage limits the intent to this application's own package.
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("http://mediaapp.example" + route).buildUpon()
                .appendQueryParameter("url", url).build())
        .setPackage(context.getPackageName())
        .putExtra("cover_url", coverUrl)
        .putExtra("pos", "youtube-webview-intercept-video")
        .putExtra("video_title", title)
        .putExtra("play_count", playCount)
        .putExtra("duration", duration)
        .putExtra("author", author)
        .putExtra("auto_download", autoDownloadExtra);
    // The WebView only steps back after the account manager reports that it handled the intent.
    if (accountManager.handleIntent(getContext(), null, intent)) {
      if (webViewController != null) {
        goBackOrFinish(webViewController.getWebView(), getActivity());
      }
    }
  }

  /**
   * Acts only while the WebView still shows a YouTube video URL: it stops loading and goes back,
   * or finishes the activity when there is no history.
   */
  private void goBackOrFinish(WebView webView, Activity activity) {
    String url = webView.getUrl();
    if (!VideoUrlUtil.isYoutubeVideoUrl(url)) {
      return;
    }
    webView.stopLoading();
    if (!webView.canGoBack()) {
      activity.finish();
    } else {
      webView.goBack();
    }
  }

  public void setShareUrlOverride(String shareUrlOverride) {
    this.shareUrlOverride = shareUrlOverride;
  }

  private void handleActionData(final ActionData actionData) {
    if (actionHandler != null) {
      actionHandler.handleActionData(getActivity(), actionData);
    }
  }

  private void handleActionParams(ActionParams actionData) {
    if (actionHandler != null) {
      actionHandler.handleActionParams(getContext(), actionData);
    }
  }

  /**
   * The route page is "webview" without a source, or "webview_" plus it, so from "home" gives
   * "webview_home"; without a return intent a clone of the activity's intent is routed.
   */
  private void openWebFromJs(String from, Intent returnIntent) {
    String intentPage = TextUtils.isEmpty(from) ? "webview" : "webview_" + from;
    if (returnIntent == null) {
      returnIntent = (Intent) getActivity().getIntent().clone();
    }
    intentRouter.route(appContext, returnIntent, intentPage);
  }

  private void openUnknownPanel() {
    DeviceHelper.open(getContext());
  }

  /**
   * The page's currentUrl takes precedence over the URL carried by the message; a URL already
   * handled is skipped, non-extractable URLs hide the button, and a non-downloadable URL asks for
   * ENABLE.
   */
  private void maybeUpdateButton(String url) {
    String current = currentUrl;
    if (!TextUtils.isEmpty(current)) {
      url = current;
    }
    if (TextUtils.isEmpty(url)) {
      return;
    }
    if (TextUtils.equals(url, lastButtonUrl)) {
      return;
    }
    lastButtonUrl = url;
    if (!PhoenixApplication.getExtractor().canExtract(url)) {
      updateDownloadButton(DownloadButtonStatus.GONE, url);
      return;
    }

    // Reconciles any kept task with this URL before deciding to start one.
    checkExtractTask(url);
    // Extraction starts early only for YouTube video URLs, so a later download request can reuse
    // the task.
    if (VideoUrlUtil.isYoutubeVideoUrl(url) && videoInfoTask == null) {
      videoInfoTask = startExtract(url);
    }

    if (!isDownloadable(url)) {
      // ENABLE still passes through updateDownloadButton, which hides it again if this URL's own
      // status is GONE.
      updateDownloadButton(DownloadButtonStatus.ENABLE, url);
    }
  }

  /**
   * Back and forward states are read from the WebView at call time, so this runs after each URL
   * change.
   */
  private void updateNavigation(String url) {
    if (url == null) {
      return;
    }
    if (toolbarView != null && webViewController != null) {
      toolbarView.setGoBackEnable(webViewController.getWebView().canGoBack());
      toolbarView.setGoForwardEnable(webViewController.getWebView().canGoForward());
      toolbarView.setUrl(url, false);
    }
  }

  /**
   * The dialog cannot be cancelled, so it closes only through a button that answers the SSL
   * handler with proceed or cancel.
   */
  @Override
  public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
    new AlertDialog.Builder(view.getContext())
        .setMessage(com.wandoujia.rpc.R.string.ssl_error_tip)
        .setCancelable(false)
        .setPositiveButton(com.wandoujia.rpc.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            handler.proceed();
          }
        })
        .setNegativeButton(com.wandoujia.rpc.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            handler.cancel();
          }
        })
        .show();
  }

  /**
   * Only one custom view is shown at a time; a second request is answered at once by hiding it.
   */
  @Override
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    if (customViewCallback != null) {
      callback.onCustomViewHidden();
      return;
    }
    Activity activity = getActivity();
    if (activity != null) {
      // The view is added only when the decor view is a FrameLayout, but the fragment records it
      // either way.
      View decor = activity.getWindow().getDecorView();
      if (decor instanceof FrameLayout) {
        ((FrameLayout) decor).addView(view);
      }
      customView = view;
      customViewCallback = callback;
      if (toolbarView != null) {
        toolbarView.setVisible(false);
      }
      // The current orientation is saved so onHideCustomView can restore it after sensor rotation.
      originalOrientation = activity.getRequestedOrientation();
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      FullScreenHelper.setFullScreen(activity, true);
    }
  }

  @Override
  public void onHideCustomView() {
    // Reverses onShowCustomView; the callback is answered only if one is stored.
    Activity activity = getActivity();
    if (activity != null) {
      View decor = activity.getWindow().getDecorView();
      if (decor instanceof FrameLayout) {
        ((FrameLayout) decor).removeView(customView);
      }
      customView = null;
      if (customViewCallback != null) {
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
      }
      if (toolbarView != null) {
        toolbarView.setVisible(true);
      }
      activity.setRequestedOrientation(originalOrientation);
      FullScreenHelper.setFullScreen(activity, false);
    }
  }

  @Override
  public boolean confirmDownload(WebView webView, final String url) {
    // Returns true without asking when no activity is attached; otherwise returns false and starts
    // the download only from the dialog's OK button.
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return true;
    }
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        DownloadDialogHelper.startDownload(url);
      }
    };

    // With no cancel listener, the cancel button just closes the dialog.
    DialogInterface.OnClickListener cancelLister = null;

    new SimpleMaterialDesignDialog.Builder(activity)
        .setTitle(com.wandoujia.rpc.R.string.title_confirm_download)
        .setMessage(com.wandoujia.rpc.R.string.msg_confirm_download)
        .setCancelable(true)
        .setPositiveButton(com.wandoujia.rpc.R.string.ok, listener)
        .setNegativeButton(com.wandoujia.rpc.R.string.cancel, cancelLister).show();

    return false;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
    // The first plugin that returns a replacement URL wins; its load is posted to the handler
    // rather than run inside this callback, and true stops the original navigation.
    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        final String newUrl = plugin.overrideUrl(webView, url);
        if (newUrl != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              loadUrl(newUrl);
            }
          });
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    // Progress updates also feed checkUrlChanged, so a URL change seen only here still resets the
    // page state.
    String url = view.getUrl();
    if (!TextUtils.isEmpty(url)) {
      checkUrlChanged(url);
    }

    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.bringToFront();
      progressBar.setProgress(newProgress);
      // At 100 the bar is hidden but keeps its value until the next load resets it.
      if (newProgress >= 100) {
        progressBar.setVisibility(View.INVISIBLE);
      }
    }

    if (progressListener != null) {
      progressListener.onProgressChanged(view.getTitle(), newProgress);
    }
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        plugin.onReceivedTitle(view, title);
      }
    }

    // Page titles are recorded only outside incognito mode; subscribe() is what starts the
    // recording.
    if (!TextUtils.isEmpty(view.getUrl()) && !incognitoMode) {
      pageRecorder.record(view.getUrl(), title).subscribe();
    }
    // The host redraws the Tabs screen's cells, which show the title.
    if (hostCallback != null) {
      hostCallback.onUrlChanged(view.getUrl());
    }
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, final String message,
      final String defaultValue, final JsPromptResult result) {
    // A plugin that returns true has taken the prompt, and the rest are skipped.
    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        if (plugin.onJsPrompt(view, url, message, defaultValue, result)) {
          return true;
        }
      }
    }
    // Ignore it
    if (!viewReady) {
      result.cancel();
      return true;
    }
    return false;
  }

  @Override
  public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
    // Older chooser path; the single-Uri callback waits for onActivityResult.
    this.fileCallback = filePathCallback;
    pickImage();
  }

  @Override
  public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
      WebChromeClient.FileChooserParams fileChooserParams) {
    // Returning true means this fragment will answer the callback, which onActivityResult does.
    this.filePathCallback = filePathCallback;
    pickImage();
    return true;
  }

  /**
   * A non-empty override from message 22 wins over the WebView's URL.
   */
  private String getShareUrl() {
    if (!TextUtils.isEmpty(shareUrlOverride)) {
      return shareUrlOverride;
    }
    return getCurrentUrl();
  }

  public void goBackActivity() {
    Activity activity = getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  @Override
  public boolean onBackPressed() {
    return canGoBackInWeb();
  }

  /**
   * Holds the fragment weakly so queued messages do not keep it alive, and ignores messages once
   * the fragment or its activity is gone.
   */
  static class RequestHandler extends Handler {
    private WeakReference<VideoWebViewFragment> fragmentRef;

    RequestHandler(VideoWebViewFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      VideoWebViewFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      FragmentActivity activity = fragment.getActivity();
      if (activity == null) {
        return;
      }
      switch (msg.what) {
      case 1:
        // Removes any other queued check, so only this URL is processed.
        removeMessages(1);
        fragment.maybeUpdateButton((String) msg.obj);
        break;
      case 2:
        fragment.updateDownloadButton(DownloadButtonStatus.DISABLE_WAIT_FOR_VIDEO_TAG, null);
        break;
      case 3: {
        VideoInfo info = (VideoInfo) msg.obj;
        fragment.currentVideoInfo = info;
        fragment.updateDownloadButton(DownloadButtonStatus.ENABLE_BY_VIDEO_TAG, info.getSourceUrl());
        break;
      }
      case 4:
        fragment.onDownloadRequested((String) msg.obj);
        break;
      case 5:
        DialogUtil.dismissProgress();
        // The instanceof test also rejects null; anything other than VideoInfo shows the failure
        // toast.
        if (msg.obj == null || !(msg.obj instanceof VideoInfo)) {
          Toast.makeText(fragment.getActivity(), com.wandoujia.rpc.R.string.video_info_query_failure,
              Toast.LENGTH_LONG).show();
        } else {
          fragment.showFormatForInfo((VideoInfo) msg.obj);
        }
        break;
      case 6:
        fragment.updateDownloadButton(DownloadButtonStatus.ENABLE_BY_JSBRIDGE, null);
        break;
      case 7: {
        // Opens the resolving dialog for this URL; removing a pending 8 and queuing a new one
        // restarts the 10 s auto-close.
        removeMessages(8);
        String url = (String) msg.obj;
        fragment.dismissListener = new DismissListener(url, fragment);
        DialogUtil.showProgress(fragment.getActivity(),
            fragment.getString(com.wandoujia.rpc.R.string.resolve_url), fragment.dismissListener);
        sendEmptyMessageDelayed(8, 10000L);
        break;
      }
      case 8:
        DialogUtil.dismissProgress();
        break;
      case 9:
        fragment.updateDownloadButton(DownloadButtonStatus.GONE, null);
        break;
      case 16:
        fragment.updateDownloadButton(DownloadButtonStatus.DISABLE_WAIT_FOR_VIDEO_TAG, null);
        break;
      case 17:
        fragment.handleActionData((ActionData) msg.obj);
        break;
      case 18:
        fragment.handleActionParams((ActionParams) msg.obj);
        break;
      case 19:
        if (msg.obj == null || !(msg.obj instanceof BatchDownloadInfo)) {
          Toast.makeText(fragment.getActivity(), com.wandoujia.rpc.R.string.video_info_query_failure,
              Toast.LENGTH_LONG).show();
        } else {
          fragment.showBatchDownload((BatchDownloadInfo) msg.obj);
        }
        break;
      case 20:
        fragment.updateDownloadButton(DownloadButtonStatus.LOADING, null);
        break;
      case 21:
        fragment.updateDownloadButton(DownloadButtonStatus.MULTI_SELECT, null);
        break;
      case 22:
        fragment.setShareUrlOverride((String) msg.obj);
        break;
      case 23:
        fragment.handleEventMessage(msg);
        break;
      case 24: {
        // Both keys are optional: a missing or unreadable from leaves null, and an unparsable
        // returnUri leaves the intent null, so openWebFromJs falls back to the activity's intent.
        JSONObject object = (JSONObject) msg.obj;
        String from = null;
        Intent intent = null;
        if (object.has("from")) {
          try {
            from = object.getString("from");
          } catch (JSONException ignored) {
          }
        }
        if (object.has("returnUri")) {
          try {
            intent = restrictReturnIntent(
                Intent.parseUri(object.getString("returnUri"), Intent.URI_INTENT_SCHEME));
          } catch (JSONException | URISyntaxException e) {
          }
        }
        fragment.openWebFromJs(from, intent);
        break;
      }
      case 25:
        fragment.openUnknownPanel();
        break;
      case 32:
        fragment.goBackActivity();
        break;
      case 33:
        fragment.handleInterceptMessage(msg);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Turns an intent parsed from page data into a browsable implicit one: the explicit component
   * and selector are removed, and every URI grant flag is cleared.
   */
  private static Intent restrictReturnIntent(Intent intent) {
    intent.addCategory(Intent.CATEGORY_BROWSABLE);
    intent.setComponent(null);
    intent.setSelector(null);
    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    return intent;
  }

  /**
   * Holds the fragment weakly; closing the resolving dialog reports its URL to the extractor
   * plugin.
   */
  static class DismissListener implements DialogInterface.OnDismissListener {
    private WeakReference<VideoWebViewFragment> fragmentRef;
    private String url;


    public DismissListener(String url, VideoWebViewFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
      this.url = url;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      VideoWebViewFragment fragment = fragmentRef.get();
      if (fragment != null) {
        fragment.notifyDismissed(url);
      }
    }
  }

  /**
   * Asks for openable image content through a chooser; the pick returns to onActivityResult with
   * request code 10000.
   */
  private void pickImage() {
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("image/*");
    startActivityForResult(
        Intent.createChooser(i, getActivity().getString(com.wandoujia.rpc.R.string.select_image)),
        10000);
  }

  private void notifyUrlChanged(String url) {
    // UrlTracker gets every URL, even when no host listener is attached.
    UrlTracker.update(url);
    if (hostCallback != null) {
      hostCallback.onUrlChanged(url);
    }
  }

  public void loadUrl(final String url) {
    // Does nothing without an activity, a non-empty URL and a WebView; the host is told even when
    // the URL is already loaded.
    if (getActivity() != null) {
      if (TextUtils.isEmpty(url)) {
        return;
      }
      if (webViewController == null || webViewController.getWebView() == null) {
        return;
      }
      notifyUrlChanged(url);
      if (isAdded()) {
        webViewController.getWebView().requestFocus();
      }
      // A URL equal to the one already shown is not reloaded.
      if (url.equals(webViewController.getWebView().getUrl())) {
        return;
      }
      if (progressBar != null) {
        progressBar.setProgress(0);
      }
      // The same plugin override used for link clicks applies to direct loads too.
      if (!shouldOverrideUrlLoading(webViewController.getWebView(), url)) {
        webViewController.loadUrl(url);
        // Given the WebView's reported URL together with the requested one, along with the
        // incognito flag.
        SecretPrefs.checkAccess(getActivity(), webView.getUrl(), url, incognitoMode);
      }
    }
  }

  /**
   * Null when no WebView was created; otherwise the WebView's live URL, which can differ from
   * currentUrl.
   */
  public String getCurrentUrl() {
    if (webViewController == null) {
      return null;
    }
    return webViewController.getWebView().getUrl();
  }

  public String getCurrentTitle() {
    if (webViewController == null) {
      return null;
    }
    return webViewController.getWebView().getTitle();
  }

  /**
   * Multi-select only starts when the extractor plugin exists, but the click is reported either
   * way.
   */
  private void onMultiSelect(String url) {
    if (extractorPlugin != null) {
      extractorPlugin.startMultiSelect();
    }
    reportMultiSelect(url);
  }

  /**
   * Resolves a download in a fixed order. Whitelisted urls open the item chooser. Cached info for
   * the same url opens the format popup. A task for another url is cancelled. A finished task is
   * reused, or dropped if it produced no info. Otherwise a new task is started and the popup waits
   * on it.
   */
  private void onDownloadRequested(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    // A finishing activity cannot host the popup, so the request is dropped.
    if (getActivity() == null || getActivity().isFinishing()) {
      return;
    }

    // Logged before any branch, so every download request for the initial URL is recorded.
    addToHistory(url);

    // ExtractWhitelist check.
    if (ExtractWhitelist.contains(url)) {
      NavigationManager.openChooseInsFormat(getActivity(), url, null, null, false);
      return;
    }

    // Video info for current page exist.
    if (currentVideoInfo != null && TextUtils.equals(currentVideoInfo.getSourceUrl(), url)) {
      new ChooseFormatPopupFragment.Builder(getActivity().getSupportFragmentManager(),
          currentVideoInfo.getSourceUrl())
          .setPosition(position)
          .setVideoInfo(currentVideoInfo)
          .setJumpFrom("jump_from_web")
          .build()
          .show();
      return;
    }

    // Cancel an extract task started for another url.
    if (videoInfoTask != null && !TextUtils.equals(url, videoInfoTask.getUrl())) {
      videoInfoTask.cancel();
      videoInfoTask = null;
    }

    if (videoInfoTask != null && videoInfoTask.isExtracted()) {
      if (videoInfoTask.getVideoInfo() != null) {
        VideoInfo info = videoInfoTask.getVideoInfo();
        showFormatForInfo(info);
        return;
      } else {
        // A task that finished without info is dropped so a fresh one starts below.
        videoInfoTask = null;
      }
    }

    if (videoInfoTask == null) {
      videoInfoTask = startExtract(url);
    }

    // The popup gets the task as its callback, so it fills in when extraction finishes.
    new ChooseFormatPopupFragment.Builder(getActivity().getSupportFragmentManager(),
        videoInfoTask.getUrl())
        .setPosition(position)
        .setCallback(videoInfoTask)
        .setJumpFrom("jump_from_web")
        .build().show();
  }

  private void addToHistory(String url) {
    // Only a download of the initial URL, with logDownloadUrl set, adds a history record.
    if (!TextUtils.isEmpty(logDownloadUrl) && TextUtils.equals(url, initialUrl)) {
      HistoryRecord history = new HistoryRecord(logDownloadUrl, null, null);
      PhoenixApplication.getInstance().getHistoryManager().add(history);
    }
  }

  private void reportMultiSelect(String url) {
    ReportProperty builder = new ReportPropertyBuilder()
        .setEventName("Click")
        .setProperty("action", "multi_select")
        .setProperty("position_source", position)
        .setProperty("content_url", url);
    AnalyticsManager.getInstance().report(builder);
  }

  /**
   * Whitelisted sources open the item chooser with the info attached; others get the format popup.
   */
  private void showFormatForInfo(VideoInfo info) {
    if (info == null) {
      return;
    }

    Activity activity = getActivity();
    if (activity != null && !activity.isFinishing()) {
      if (ExtractWhitelist.contains(info.getSourceUrl())) {
        NavigationManager.openChooseInsFormat(getActivity(), info.getSourceUrl(), info.getTitle(), info, false);
      } else {
        new ChooseFormatPopupFragment.Builder(
            getActivity().getSupportFragmentManager(),
            info.getSourceUrl())
            .setPosition(position)
            .setVideoInfo(info)
            .setJumpFrom("jump_from_web")
            .build().show();
      }
    }
  }

  private void showBatchDownload(BatchDownloadInfo info) {
    // Null info, null items or an empty item list shows nothing.
    if (info == null || info.getItems() == null || info.getItems().isEmpty()) {
      return;
    }
    if (!SystemUtil.isActivityValid(getActivity())) {
      return;
    }
    // An empty scene falls back to the default batch-download scene name.
    String sce = TextUtils.isEmpty(info.getScene()) ? "youtube-webview-batch-download" : info.getScene();
    BatchDownloadFormatFragment.showDialog(getActivity().getSupportFragmentManager(), info, sce);
  }

  /**
   * The task starts before it is returned, and the caller keeps it and must cancel it.
   */
  public VideoInfoExtractTask startExtract(String url) {
    VideoInfoExtractTask task = new VideoInfoExtractTask(PhoenixApplication.getExtractor(), url);
    task.startTask();
    return task;
  }

  @Override
  public void onUpdateVisitedHistory(WebView view, String url) {
    // Passing null makes checkUrlChanged read the WebView's URL, which history updates already
    // reflect.
    checkUrlChanged(null);
  }


  @Override
  public void onPageFinished(WebView view, String url) {
    ProductionEnv.debugLog("VideoWebView", "onPageFinished: " + url);
    PhoenixApplication.requestTracker.markEnd(LaunchLogger.STAGE_HOME_TAB_REQUEST);

    // Runs before the plugins so they see currentUrl already updated.
    checkUrlChanged(url);

    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        plugin.onPageFinished(view, url);
      }
    }

    // The playlist guide is offered only on YouTube pages with the feature and its config enabled.
    if (VideoUrlUtil.isYoutubeUrl(url) && VideoUrlUtil.isEnabled(PhoenixApplication.getAppContext())
        && Config.isYoutubeWebviewPlaylistBatchDownloadEnabled()) {
      showPlaylistGuide();
    }

    if (progressListener != null) {
      // The listener is sent 100 on finish even when the last progress update was lower.
      progressListener.onProgressChanged(view.getTitle(), 100);
    }
  }

  private void showPlaylistGuide() {
    // Once the stored key is true the guide never shows again.
    final SharedPreferences preferences =  Config.genericConfigPrefs();
    if (preferences.getBoolean(playlistGuideKey, false)) {
      return;
    }
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    // a guide dialog is already showing
    if (guideShowing) {
      return;
    } else {
      guideShowing = true;
    }
    View contentView = LayoutInflater.from(appContext).inflate(R.layout.qr, null);
    SimpleMaterialDesignDialog.Builder builder = new SimpleMaterialDesignDialog.Builder(activity)
            .setView(contentView)
            .setCancelable(true)
            .setPositiveButton(com.wandoujia.rpc.R.string.lark_player_try_it, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Trying the feature opens the account page and marks the guide as answered.
                    loadUrl(accountUrl);
                    preferences.edit().putBoolean(playlistGuideKey, true).apply();
                    guideShowing = false;
                }
            }).setNeutralButton(com.wandoujia.rpc.R.string.upgrade_ignore, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    preferences.edit().putBoolean(playlistGuideKey, true).apply();
                    guideShowing = false;
                }
            });
    // A cancel answers nothing, so the guide may show again on a later page.
    builder.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        guideShowing = false;
      }
    });
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    WebResourceResponse response = null;
    if (PhoenixApplication.getInstance().isAdBlockEnabled()) {
      response = resourceInterceptor.intercept(view, url);
      if (response != null) {
        return response;
      }
    }
    if (plugins != null) {
      for (WebViewPlugin plugin : plugins) {
        response = plugin.shouldInterceptRequest(view, url);
        if (response != null) {
          return response;
        }
      }
    }
    return null;
  }

  @Override
  public void onOpenIntent(WebView view, String url, Intent intent) {
    if (getActivity() == null) {
      return;
    }
    NavigationManager.safeStartActivity(getActivity(), intent);
  }

  @Override
  public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
      final String mimetype, final long contentLength) {
    // Anything other than video, audio or image is opened with a view intent, and failures to open
    // it are ignored.
    MediaUtil.MediaType type = MediaUtil.getMediaType(mimetype);

    if (type != MediaUtil.MediaType.VIDEO &&
        type != MediaUtil.MediaType.AUDIO &&
        type != MediaUtil.MediaType.IMAGE) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            startViewIntent(url);
          } catch (Exception e) {
          }
        }
      });
      return;
    }

    if (webViewController == null) {
      return;
    }

    // Media downloads become a VideoInfo for the current page, and message 5 shows its format
    // picker.
    VideoInfo videoInfo = FileNames.buildVideoInfo(webViewController.getWebView().getUrl(),
        url, mimetype, null, null);
    handler.sendMessage(handler.obtainMessage(5, videoInfo));
  }

  private void startViewIntent(String content) throws Exception {
    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
    // NEW_TASK starts the viewer in its own task.
    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(viewIntent);
  }

  @Override
  public boolean canGoBackInWeb() {
    // goBack both moves back and reports whether it could, so this call changes the page.
    return webViewController != null && webViewController.goBack();
  }

  @Override
  public boolean goForwardInWeb() {
    if (webViewController == null) {
      return false;
    }
    return webViewController.goForward();
  }

  @Override
  public void share() {
    if (getActivity() != null) {
      SharePopupFragment.showDialog(getActivity(), getShareUrl(), getCurrentTitle(), "webview_toolbar");
    }
  }

  @Override
  public void reload() {
    if (webViewController != null) {
      webViewController.reload();
    }
  }

  @Override
  public void onOrientationChanged(boolean isLandscape) {
    // Entering landscape reloads the page, at most once per second.
    if (isLandscape && isClickAllowed() && webViewController != null) {
      webViewController.reload();
      lastFullscreenToggle = System.currentTimeMillis();
    }
  }

  public void setProgressListener(ProgressListener listener) {
    progressListener = listener;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPageBeginStats() {
    statsTracker.onPageBegin();
  }

  @Override
  public void onPageEndStats() {
    // Page details are set just before closing the page view, so they reflect the latest page and
    // title.
    statsTracker.setPageInfo(pageStartedUrl, pageTitle, getCurrentTitle(), getPosFromIntent());
    statsTracker.onPageEnd();
  }

  /**
   * A non-empty pos extra on the activity's intent wins over this fragment's position.
   */
  private String getPosFromIntent() {
    String posFromIntent = null;
    if (getActivity() != null && getActivity().getIntent() != null
        && getActivity().getIntent().getExtras() != null) {
      posFromIntent = getActivity().getIntent().getExtras().getString("pos");
    }
    if (TextUtils.isEmpty(posFromIntent)) {
      return position;
    } else {
      return posFromIntent;
    }
  }

  @Override
  public void onPlayingChanged(boolean playing) {
    statsTracker.setPlaying(playing);
  }

  @Override
  public void onWebViewShown() {
  }

  @Override
  public void onWebViewHidden() {
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

  }

  @Override
  public void onAccountChanged() {
  }

  @Override
  public void onSubscriptionChanged() {
  }

  /**
   * Statuses given to updateDownloadButton; GONE and LOADING hide the button, the disabled states
   * explain themselves on click, and the others enable an action.
   */
  static enum DownloadButtonStatus {
    GONE,
    DISABLE_NOT_IN_DETAIL_PAGE,
    DISABLE_WAIT_FOR_VIDEO_TAG,
    ENABLE,
    ENABLE_BY_VIDEO_TAG,
    ENABLE_BY_JSBRIDGE,
    LOADING,
    MULTI_SELECT
  }

  /**
   * Implemented by a host activity that wants URL changes and title updates from this fragment.
   */
  public interface UrlListener {
    void onUrlChanged(String url);
  }
}
