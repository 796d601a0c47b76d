package com.alvatix.premium;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.plugin.PluginIdentity;
import com.alvatix.premium.action.OpenMediaFileAction;
import com.alvatix.premium.activity.ChooseInsFormatActivity;
import com.alvatix.premium.activity.ChooseTorrentFormatActivity;
import com.alvatix.premium.activity.CleanDownLoadActivity;
import com.alvatix.premium.activity.CleanSettingActivity;
import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.premium.activity.MusicPlayerFullScreenActivity;
import com.alvatix.premium.activity.MyThingsActivity;
import com.alvatix.premium.activity.NightModeSettingActivity;
import com.alvatix.premium.activity.NotificationSettingActivity;
import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.movie.model.detail.DownloadResource;
import com.alvatix.premium.movie.model.detail.MovieDetail;
import com.alvatix.premium.mything.MyThingItem;
import com.alvatix.premium.search.HotQueriesActivity;
import com.alvatix.premium.search.SearchConst;
import com.alvatix.premium.sites.BookmarkActivity;
import com.alvatix.premium.sites.SpeeddialInfo;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import app.download.IntentUtils;
import app.download.DialogHelper;
import app.download.TorrentPluginDialog;
import app.download.ActivityStack;
import app.download.ReportProperty;
import app.download.AnalyticsManager;
import app.download.ActivityResolver;
import app.download.PackageUtil;
import app.download.UrlUtil2;

public class NavigationManager {
    /**
     * Sent as the launch_from extra by createAllMusicsIntent. It is public and not final, so
     * whatever value it holds when that intent is built is what the receiver sees.
     */
    public static String fromMusicShortcut = "from_music_shortcut";
    /**
     * Order matters: openInAnyBrowser tries these packages first to last and stops at the first
     * start that succeeds.
     */
    private static final String[] BROWSER_PACKAGES = new String[]{"com.android.browser", "com.android.chrome"};

    /**
     * Only static helpers; the shown code never creates an instance.
     */
    private NavigationManager() {
    }

    public static void openMyThing(Context context, MyThingItem item) {
        NavigationManager.navigateToMyThing(context, item);
    }

    public static void navigateToMyThing(Context context, MyThingItem item) {
        Intent intent = new Intent(context, MyThingsActivity.class);
        intent.setAction("phoenix.intent.action.MY_THINGS_NAVIGATE");
        intent.setData(new Uri.Builder().scheme("navigation").authority("mything").path(item.name()).build());
        NavigationManager.safeStartActivity(context, intent);
    }

    /**
     * Delivers an OpenMediaFileAction to the my-things screen. The intent names no class, so it is
     * resolved by its action among this package's activities.
     */
    public static void openMediaFileInMyThings(Context context, OpenMediaFileAction action) {
        Intent intent = new Intent("phoenix.intent.action.MY_THINGS_NAVIGATE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("open_media_param", action);
        Activity activity = SystemUtil.getActivityFromContext(context);
        // If the caller is already that screen, the intent is handed straight to handleNewIntent
        // and no new activity is started.
        if (activity instanceof MyThingsActivity) {
            ((MyThingsActivity) activity).handleNewIntent(intent);
        } else {
            // CLEAR_TOP brings an existing instance in the task to the front by closing the
            // activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavigationManager.safeStartActivity(context, intent);
        }
    }

    public static void openSearch(Context context, SearchConst.SearchType searchType, String term, boolean autoShow, boolean isIncognito) {
        Intent i = new Intent(context, HotQueriesActivity.class);
        // SearchKey is always set, even when the term is empty or null.
        i.putExtra("SearchKey", term);
        i.putExtra("phoenix.intent.extra.SEARCH_TYPE", searchType.getTypeKey());
        i.putExtra("incognito_mode", isIncognito);
        // The query and the suggestion flag are only added for a non-empty term, so autoShow has
        // no effect on an empty search.
        if (!TextUtils.isEmpty(term)) {
            i.putExtra("phoenix.intent.extra.SEARCH_QUERY", term);
            i.putExtra("phoenix.intent.extra.SEARCH_SHOW_SUGGESTION", autoShow);
        }
        NavigationManager.safeStartActivity(context, i);
    }

    public static void openCseSearch(Context context, String searchValue, String searchParamType, String pos) {
        // appendQueryParameter encodes the search value into the gsc.q parameter. The page then
        // opens in the in-app web view with the search value as its title and auto-download off.
        NavigationManager.openWebPage(context, Uri.parse("https://www.portal.example/cse-search.html").buildUpon().appendQueryParameter("gsc.q", searchValue).build().toString(), searchValue, false, pos);
    }

    public static Intent createMyThingIntent(Context context, MyThingItem item) {
        Intent intent = new Intent();
        intent.setAction("phoenix.intent.action.MY_THINGS_NAVIGATE");
        intent.setData(new Uri.Builder().scheme("navigation").authority("mything").path(item.name()).build());
        // setFlags replaces any existing flags. A non-Activity caller needs NEW_TASK, because the
        // intent is returned rather than started through startActivitySafely, which would
        // otherwise add it.
        if (context instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The package comes from the application context, not from the passed context, so the
        // intent stays within this app whichever context is given.
        intent.setPackage(PhoenixApplication.getAppContext().getPackageName());
        return intent;
    }

    public static Intent createAllMusicsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("phoenix.intent.action.MY_THINGS_NAVIGATE");
        // Same construction as createMyThingIntent for the ALL_MUSICS item, plus the launch_from
        // marker.
        intent.setData(new Uri.Builder().scheme("navigation").authority("mything").path(MyThingItem.ALL_MUSICS.name()).build());
        if (context instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.setPackage(PhoenixApplication.getAppContext().getPackageName());
        intent.putExtra("launch_from", fromMusicShortcut);
        return intent;
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        intent.setData(NavigationManager.buildAppUri("setting"));
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void openBookmarkAdd(Context context) {
        Intent intent = new Intent(context, BookmarkActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setData(NavigationManager.buildAppUri("sites", "add"));
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void openCredits(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(activity.getPackageName());
        intent.setData(NavigationManager.buildAppUri("credits"));
        NavigationManager.safeStartActivity(activity, intent);
    }

    public static void openCleanSettings(Context context) {
        NavigationManager.safeStartActivity(context, new Intent(context, CleanSettingActivity.class));
    }

    public static void openCleanDownloads(Context context) {
        NavigationManager.safeStartActivity(context, new Intent(context, CleanDownLoadActivity.class));
    }

    public static void openNightModeSettings(Context context) {
        NavigationManager.safeStartActivity(context, new Intent(context, NightModeSettingActivity.class));
    }

    public static void openNotificationSettings(Context context) {
        NavigationManager.safeStartActivity(context, new Intent(context, NotificationSettingActivity.class));
    }

    /**
     * Returns the intent without starting it, so the caller chooses how to launch it. refresh=true
     * asks the list to reload.
     */
    public static Intent createFollowingListIntent(Context context) {
        Intent intent = new Intent(context, CommonMixedListActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.portal.example/list/self/following"));
        intent.putExtra("title", context.getString(R.string.following));
        intent.putExtra("refresh", true);
        return intent;
    }

    /**
     * Same list screen as createFollowingListIntent but for the loved-videos list, started right
     * away.
     */
    public static void openVideoList(Context context) {
        Intent intent = new Intent(context, CommonMixedListActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.portal.example/list/self/loved/videos"));
        intent.putExtra("title", context.getString(R.string.video));
        intent.putExtra("refresh", true);
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void openWebPage(Context context, String url, String title, boolean autoDownload, String pos) {
        // A null logDownloadUrl means no log_download_url extra is attached.
        NavigationManager.openYoutubeWebView(context, url, title, autoDownload, pos, null);
    }

    public static void openYoutubeWebView(Context context, String url, String title, boolean autoDownload, String pos, String logDownloadUrl) {
        // An empty or null URL is handed to throwExceptForDebugging with the title, pos and
        // logDownloadUrl in the message. Control then returns without starting anything, so
        // release paths fail quietly.
        if (TextUtils.isEmpty(url)) {
            ProductionEnv.throwExceptForDebugging(new NullPointerException("url is null, title = " + title + ", pos =" + pos + ", logDownloadUrl = " + logDownloadUrl));
            return;
        }
        Intent intent = new Intent();
        // Both package and class are set, so the intent is explicit and always targets
        // YoutubeVideoWebViewActivity in this app.
        intent.setPackage(context.getPackageName());
        intent.setClass(context, YoutubeVideoWebViewActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", title);
        intent.putExtra("new_tab", false);
        intent.putExtra("auto_download", autoDownload);
        intent.putExtra("pos", pos);
        if (logDownloadUrl != null) {
            intent.putExtra("log_download_url", logDownloadUrl);
        }
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void startIntentWithSource(Context context, Intent intent, String source) {
        NavigationManager.noopIntentHandler(context, intent, source, null, true);
    }

    /**
     * Opens the URL in a VIEW handler of this app's own package. No class is named, so the target
     * is chosen by intent filter, not by any external browser.
     */
    public static void openUrlInBrowser(Context context, String url, String title, boolean autoDownload, boolean finishOnBackPressed, String pos) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", title);
        intent.putExtra("auto_download", autoDownload);
        intent.putExtra("pos", pos);
        intent.putExtra("finish_on_back_pressed", finishOnBackPressed);
        // When back should finish the page, NEW_TASK together with CLEAR_TASK (on Honeycomb and
        // later) empties the target task before the page starts. Earlier versions only get
        // NEW_TASK, which is already set.
        if (finishOnBackPressed) {
            int flags = intent.getFlags();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
                intent.setFlags(flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.setFlags(flags |= Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void openUrl(Context context, String url, String title) {
        // Shortcut for the format chooser with no VideoInfo and HD off.
        NavigationManager.openChooseInsFormat(context, url, title, null, false);
    }

    public static void openChooseInsFormat(Context context, String url, String title, VideoInfo videoInfo, boolean isHd) {
        Intent intent = ChooseInsFormatActivity.createIntent(context, url, title, videoInfo, isHd);
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void openTorrentFormat(Context context, String title, String url, MovieDetail movieDetail, DownloadResource selectedDownloadResource, boolean mayDeleteOriginalFile) {
        // The dialog path needs both an unsupported torrent plugin and an Activity behind the
        // context. With a plain application context the code falls through and starts the format
        // screen even when the plugin is unsupported.
        if (!PluginIdentity.TORRENT.isSupported() && SystemUtil.getActivityFromContext(context) != null) {
            TorrentPluginDialog dialog = new TorrentPluginDialog();
            dialog.setDownloadInfo(title, url, movieDetail, selectedDownloadResource, mayDeleteOriginalFile);
            // The dialog holds the same download details the format screen would get, and the
            // method returns without starting any activity.
            DialogHelper.show(context, dialog, null);
            return;
        }
        Intent intent = ChooseTorrentFormatActivity.createIntent(context, url, title, movieDetail, selectedDownloadResource, mayDeleteOriginalFile);
        NavigationManager.safeStartActivity(context, intent);
    }

    public static boolean startMarketDetail(Context context, String appPackage, String pos) {
        String marketUrl = "market://details?id=" + appPackage;
        String url = marketUrl;
        if (!TextUtils.isEmpty(pos)) {
            url = marketUrl + "&referrer=" + pos;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityInfo activityInfo = ActivityResolver.resolveInPackage(context, intent, "com.android.vending");
        // Returns false without trying to start anything when the resolver finds no matching
        // activity in the store package.
        if (activityInfo == null) {
            return false;
        }
        // Pins the intent to the exact resolved activity. NEW_TASK with RESET_TASK_IF_NEEDED opens
        // the store in its own task.
        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return NavigationManager.safeStartActivity(context, intent);
    }

    public static boolean startIntentWithPlayStoreFallback(Context context, Intent intent) {
        // Changes the caller's intent in place: from here on it can only resolve inside the store
        // package.
        intent.setPackage("com.android.vending");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return NavigationManager.safeStartActivity(context, intent);
        }
        if (intent.getData() == null) {
            return false;
        }
        String packageName = intent.getData().getQueryParameter("id");
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        String marketUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        // The fallback has no package, so any app that handles web VIEW intents may open it.
        Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
        fallbackIntent.setData(Uri.parse(marketUrl));
        return NavigationManager.safeStartActivity(context, fallbackIntent);
    }

    /**
     * Empty or null values are skipped, and HashMap gives no fixed order for the pairs. Each key
     * and value is encoded, then the joined string is encoded again. For example, campaign "a b"
     * and source x, with the rest empty, join to utm_campaign=a%20b&utm_source=x in some order.
     * The returned text is then utm_campaign%3Da%2520b%26utm_source%3Dx.
     */
    public static String buildUtmParams(String campaign, String source, String medium, String term, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("utm_campaign", campaign);
        params.put("utm_source", source);
        params.put("utm_medium", medium);
        params.put("utm_term", term);
        params.put("utm_content", content);
        String searchParams = "";
        for (Map.Entry entry : params.entrySet()) {
            if (TextUtils.isEmpty((CharSequence) entry.getKey()) || TextUtils.isEmpty((CharSequence) entry.getValue())) continue;
            if (searchParams.length() > 0) {
                searchParams = searchParams + "&";
            }
            searchParams = searchParams + Uri.encode((String) entry.getKey()) + "=" + Uri.encode((String) entry.getValue());
        }
        return Uri.encode(searchParams);
    }

    public static Uri buildAppUri(String ... segments) {
        Uri ret = Uri.parse("app://app/");
        for (String segment : segments) {
            ret = Uri.withAppendedPath(ret, segment);
        }
        return ret;
    }

    /**
     * Returns true only when the package name is non-empty, the package is installed, it has a
     * launch intent and the start succeeds. The optional pos travels as the app_start_pos extra.
     */
    public static boolean launchAppByPackage(Context context, String packageName, String pos) {
        if (!TextUtils.isEmpty(packageName) && PackageUtil.isInstalled(context, packageName)) {
            Intent launchAppIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchAppIntent != null && !TextUtils.isEmpty(pos)) {
                launchAppIntent.putExtra("app_start_pos", pos);
            }
            if (launchAppIntent != null && NavigationManager.startActivitySafely(context, launchAppIntent, null)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean safeStartActivity(Context context, Intent intent) {
        // Logs the intent in debug builds, then starts it with no options bundle.
        ProductionEnv.debugLog("navigation", "safeStartActivity for intent: " + IntentUtils.toDebugString(intent));
        return NavigationManager.startActivitySafely(context, intent, null);
    }

    /**
     * Any exception from startService is printed and reported as false rather than thrown.
     */
    public static boolean startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean startForegroundServiceSafely(Context context, Intent intent) {
        try {
            // From Android O the foreground variant is used, so the started service is expected to
            // call startForeground soon after. Earlier versions start it as an ordinary service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean startActivitySafely(Context context, Intent intent, Bundle options) {
        try {
            // Android rejects a start from a non-Activity context unless NEW_TASK is set, so the
            // flag is added here. This also changes the caller's intent object.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The options bundle is only passed on Jelly Bean and later. Otherwise it is dropped
            // and a plain start is used.
            if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, options);
            } else {
                context.startActivity(intent);
            }
            return true;
        }
        catch (Exception e) {
            // Every exception, including a missing target activity, is logged and turned into
            // false.
            ProductionEnv.logException(e);
            return false;
        }
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode, Bundle options) {
        try {
            if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.startActivityForResult(intent, requestCode, options);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        }
        catch (Exception e) {
            ProductionEnv.throwExceptForDebugging(e);
            return false;
        }
    }

    public static boolean startActivityForResultWithDefaults(Activity activity, Intent intent, int requestCode) {
        return NavigationManager.startActivityForResultSafely(activity, intent, requestCode, null);
    }

    /**
     * The result comes back to the fragment's onActivityResult, not the host activity's.
     */
    public static boolean startFragmentForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        }
        catch (Exception e) {
            ProductionEnv.throwExceptForDebugging(e);
            return false;
        }
    }

    public static Intent parseIntentUri(Context context, String uri) throws URISyntaxException {
        // Parses an intent-style URI string. Parse errors reach the caller as URISyntaxException.
        Intent intent = Intent.parseUri(uri, 1);
        // A package of _package.local in the URI is rewritten to this app's package name.
        if ("_package.local".equals(intent.getPackage())) {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }

    /**
     * Returns false for a null context. The same intent object is reused, and only its package
     * changes between attempts.
     */
    public static boolean openInAnyBrowser(Context context, String url) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        for (String packageName : BROWSER_PACKAGES) {
            intent.setPackage(packageName);
            if (!NavigationManager.safeStartActivity(context, intent)) continue;
            return true;
        }
        return false;
    }

    public static void openMusicPlayer(Context context) {
        Intent intent = new Intent(context, MusicPlayerFullScreenActivity.class);
        // setFlags replaces earlier flags. SINGLE_TOP reuses the player if it is already on top of
        // the stack instead of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(context.getPackageName());
        NavigationManager.safeStartActivity(context, intent);
    }

    /**
     * Finishes every activity ActivityStack tracks, then restarts the web-view home after 1000 ms
     * in a new task. The no-argument Handler binds to the calling thread's Looper, so this must
     * run on a thread that has one, such as the main thread.
     */
    public static void relaunchHomeDelayed(Context context) {
        for (Activity activity : ActivityStack.getInstance().getActivities()) {
            activity.finish();
        }
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                Intent intent = new Intent(context, YoutubeVideoWebViewActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("new_tab", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NavigationManager.safeStartActivity(context, intent);
            }
        }, 1000L);
    }

    public static void openHome(Context context) {
        // The activity class comes from Config, unlike relaunchHomeDelayed, which names
        // YoutubeVideoWebViewActivity directly.
        Intent intent = new Intent(context, Config.webViewActivityClass);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("new_tab", false);
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void exitApp() {
        // Passing -1 means no crack_code extra is attached.
        NavigationManager.exitForCrack(-1);
    }

    @Keep
    private static void exitForCrack(int code) {
        // Uses the application context, so startActivitySafely adds NEW_TASK to the start.
        Context context = PhoenixApplication.getAppContext();
        Intent intent = new Intent(context, Config.webViewActivityClass);
        intent.setAction("phoenix.intent.action.EXIT_FOR_CRACK");
        intent.setFlags(67108864);
        // Only a code other than -1 is forwarded as the crack_code extra.
        if (-1 != code) {
            intent.putExtra("crack_code", code);
        }
        NavigationManager.safeStartActivity(context, intent);
    }

    // Starts an intent URI; if that fails, opens its browser_fallback_url instead.
    public static void openUrlWithFallback(Context context, String uri, String title, FallbackCallback cb) {
        // An empty URI, or one that fails to parse, ends the method with no start and no callback.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Intent intent = null;
        try {
            intent = NavigationManager.parseIntentUri(context, uri);
        }
        catch (URISyntaxException e) {
            Log.e("navigation", Log.getStackTraceString(e));
            return;
        }
        // These steps limit what the parsed URI can do. It can only reach activities that accept
        // the BROWSABLE category, it cannot name an explicit component or selector, and it cannot
        // carry URI read, write, persistable or prefix permission grants.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        // On success the callback gets the package named in the URI, which may be null when the
        // URI named none.
        if (NavigationManager.safeStartActivity(context, intent)) {
            if (cb != null) {
                cb.onAppLaunched(intent.getPackage());
            }
            return;
        }
        // When no fallback URL is present, nothing else happens and neither callback runs.
        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
        if (!TextUtils.isEmpty(fallbackUrl)) {
            // The fallback opens in the in-app web view with auto-download off, tagged with the
            // speed-dial position.
            NavigationManager.openWebPage(context, fallbackUrl, title, false, "speeddial_activity");
            if (cb != null) {
                cb.onFallbackUrl(fallbackUrl);
            }
        }
    }

    public static void openSpeeddial(Context context, SpeeddialInfo info) {
        NavigationManager.openSpeeddialItem(context, info, false);
    }

    public static void openSpeeddialItem(Context context, final SpeeddialInfo info, final boolean inContentPanel) {
        if (info == null) {
            return;
        }
        final String uri = info.getUrl();
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // The web click is reported right after the page start, whether or not that start
        // succeeded.
        if (URLUtil.isNetworkUrl(uri)) {
            NavigationManager.openWebPage(context, info.getUrl(), info.getTitle(), false, "speeddial_activity");
            NavigationManager.reportSpeeddialClick(info, uri, "web", info.getUrl(), inContentPanel);
            return;
        }
        if (uri.startsWith("intent://")) {
            NavigationManager.openUrlWithFallback(context, uri, info.getTitle(), new FallbackCallback(){

                @Override
                public void onFallbackUrl(String url) {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    NavigationManager.reportSpeeddialClick(info, url, "fallback", url, inContentPanel);
                }

                @Override
                public void onAppLaunched(String packageName) {
                    NavigationManager.reportSpeeddialClick(info, uri, "app", packageName, inContentPanel);
                }
            });
        }
    }

    /**
     * Base Click event with action speed_dial_click, carrying the URI and the entry title.
     */
    private static ReportProperty buildSpeeddialClickEvent(SpeeddialInfo info, String url) {
        return new ReportPropertyBuilder().setEventName("Click").setAction("speed_dial_click").setProperty("uri", url).setProperty("title", info.getTitle());
    }

    /**
     * The terminal identifier is a package name when type is app, otherwise a URL. position_source
     * is browser when the entry was opened from the content panel, and native otherwise.
     */
    private static void reportSpeeddialClick(SpeeddialInfo info, String uri, String type, String terminalIdentifier, boolean inContentPanel) {
        ReportProperty event = NavigationManager.buildSpeeddialClickEvent(info, uri);
        event.setProperty("jump_type", type);
        event.setProperty("position_source", inContentPanel ? "browser" : "native");
        if (!TextUtils.isEmpty(terminalIdentifier)) {
            // For app jumps the package is stored as app_package. For web and fallback jumps only
            // the URL's host, taken by UrlUtil2.getHost, is stored as host.
            event.setProperty("app".equals(type) ? "app_package" : "host", "app".equals(type) ? terminalIdentifier : UrlUtil2.getHost(terminalIdentifier));
        }
        AnalyticsManager.getInstance().report(event);
    }

    /**
     * The notification-settings intent carries both the app_package and app_uid extras and the
     * android.provider.extra.APP_PACKAGE extra. All of them name the fixed package string here,
     * not context.getPackageName().
     */
    public static void openAppNotificationSettings(Context context) {
        Intent intent = new Intent();
        try {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", "com.mobiu.downloader");
            intent.putExtra("app_uid", PhoenixApplication.getAppContext().getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE", "com.mobiu.downloader");
            // This start calls context.startActivity directly, so only ActivityNotFoundException
            // leads to the fallback.
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Fallback reuses the same intent, with its old extras still attached, and points it
            // at the app-details page for that package. NEW_TASK is added here.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", "com.mobiu.downloader", null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NavigationManager.safeStartActivity(context, intent);
        }
    }

    /**
     * Opens the system settings for one notification channel of this app. A failed start is
     * absorbed by safeStartActivity.
     */
    public static void openChannelNotificationSettings(Context context, String channelId) {
        Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
        NavigationManager.safeStartActivity(context, intent);
    }

    public static void launchMainApp(Context context) {
        try {
            // Launches the package named by Config.getWhatsappPackageName. Any exception from the
            // start, including one caused by a missing launch intent, is swallowed.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(Config.getWhatsappPackageName()));
        }
        catch (Exception exception) {
            // ignored
        }
    }

    public static void noopPrimary(Context context) {
    }

    public static void noopSecondary(Context context) {
    }

    public static void noopTertiary(Context context) {
    }

    public static void noopIntentHandler(Context context, Intent intent, String source, String payload, boolean unused) {
    }

    public static void noopQuaternary(Context context) {
    }

    /**
     * Lets openUrlWithFallback tell its caller which route the launch took.
     */
    static interface FallbackCallback {
        /**
         * Called only after a non-empty browser_fallback_url has been sent to the web view.
         */
        public void onFallbackUrl(String url);

        /**
         * Called after the intent URI started an activity; the package may be null.
         */
        public void onAppLaunched(String packageName);
    }

}
