/*
 * Keeps the app's settings in several SharedPreferences files and hands them out through static
 * getters and setters: a generic file for local state, an online file of plain strings pushed from
 * the server, a switches file, a content-config file, and a referrer file. The generic and online
 * files are opened once and cached under the class lock. The switches and content files are opened
 * again on each call, and the content file is reached through either the plugin context or the app
 * context. The class also works out storage folders: external or internal content folders, and the
 * download root with its legacy fallback and a one-time move onto the app media folder on
 * removable storage. Channel, campaign and bucket values are cached in static fields after their
 * first lookup. preloadEnabled is read from disk during class initialization, so the app context
 * must already exist the first time Config is touched.
 */
package com.alvatix.premium.configs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.alvatix.extractor.pluginlib.utils.PluginContextUtil;
import com.alvatix.musicPlayer.PlayMode;
import com.alvatix.premium.activity.LanguageListActivity;
import com.alvatix.premium.activity.VideoWebViewActivity;
import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.utils.ShortcutUtil;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.config.GlobalConfig;
import com.wandoujia.base.config.OverridableConfig;
import com.wandoujia.base.storage.StorageManager;
import com.wandoujia.base.utils.ApkUtils;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.IOUtils;
import com.wandoujia.base.utils.MD5Utils;
import com.wandoujia.base.utils.NetworkUtil;
import com.wandoujia.base.utils.SharePrefSubmitor;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import util.AppSwitch;
import util.CrashClassDefaults;
import util.DateUtil;
import util.ErrorTracker;
import util.MediaStorage;
import util.PopupController;
import util.SemiMandatoryKeys;
import util.UsageCounter;

import org.json.JSONObject;

/**
 * Every member is static. The lint suppression covers the many setters that build an editor and
 * pass it to submitPrefs instead of committing it in the same method.
 */
@SuppressLint("CommitPrefEdits")
public class Config {
    /**
     * A value of -1 means the bucket has not been loaded yet. Any value of zero or more is served
     * by getBucketId without touching the preferences.
     */
    private static int bucketId = -1;
    /**
     * Chooses the source used by getSearchHint. When true, the hint comes from the online config
     * and is empty if the server never sent one. When false, it comes from the bundled string
     * resource.
     */
    public static boolean searchHintFromConfig = true;

    /**
     * Setters that don't call apply() themselves pass their editor here, so the way edits are
     * written to disk is decided in SharePrefSubmitor. The annotation marks API level 9, the level
     * that added Editor.apply().
     */
    @TargetApi(9)
    public static void submitPrefs(Editor prefs) {
        SharePrefSubmitor.submit(prefs);
    }

    /**
     * Unlike the generic and online files, the switches file is looked up again on every call
     * instead of being cached in a field.
     */
    private static SharedPreferences switchesPrefs() {
        return GlobalConfig.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE);
    }

    /**
     * Filled on the first call to genericConfigPrefs. setEnablePushDialogTime reads this field
     * directly, so it only works after that first call.
     */
    private static SharedPreferences genericPrefs;
    /**
     * Filled on the first call to onlineConfigPrefs and then kept for the life of the process.
     */
    private static SharedPreferences onlinePrefs;

    private static SharedPreferences contentConfigPrefs() {
        return GlobalConfig.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE);
    }

    private static SharedPreferences referrerPrefs() {
        return Config.getPreferences("com.mobiu.downloader.config.referrer");
    }

    /**
     * Both the check and the assignment run under the class lock, so concurrent first callers get
     * one shared instance. Every later call returns that instance without a new lookup.
     */
    public static synchronized SharedPreferences genericConfigPrefs() {
        if (genericPrefs == null) {
            genericPrefs = Config.getPreferences(OverridableConfig.GENERIC_CONFIG_PREFERENCE_NAME);
        }
        return genericPrefs;
    }

    /**
     * Same lazy caching as genericConfigPrefs, applied to the server-pushed online config file.
     */
    private static synchronized SharedPreferences onlineConfigPrefs() {
        if (onlinePrefs == null) {
            onlinePrefs = Config.getPreferences(OverridableConfig.ONLINE_CONFIG_PREFERENCE_NAME);
        }
        return onlinePrefs;
    }

    /**
     * Opens the named file in private mode through PhoenixApplication's context. The file name is
     * used exactly as given, with no prefix.
     */
    private static SharedPreferences getPreferences(String key) {
        return PhoenixApplication.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /** The generic config file, where the debug screen keeps its switches. */
    public static SharedPreferences getPreferences() {
        return Config.genericConfigPrefs();
    }

    /**
     * Only makes sure both cached files are open. Because each one is cached after its first
     * lookup, calls after the first change nothing.
     */
    public static void refreshConfigs() {
        Config.genericConfigPrefs();
        Config.onlineConfigPrefs();
    }

    public static boolean isMediaDurationFilterOn() {
        // Defaults to off, so the filter applies only after something writes true under this key.
        return Config.genericConfigPrefs().getBoolean("media_duration_filter", false);
    }

    /**
     * With wasReset true, the editor's clear() wipes every online key before the new pairs go in.
     * Android applies clear() before the puts no matter which order they were called in, so the
     * incoming pairs survive. A reset with an empty map leaves the file empty.
     */
    public static void putConfigs(Map<String, String> configsToAdd, boolean wasReset) {
        Editor editor = Config.onlineConfigPrefs().edit();
        if (wasReset) {
            editor.clear();
        }
        for (Entry<String, String> configToAdd : configsToAdd.entrySet()) {
            editor.putString(configToAdd.getKey(), configToAdd.getValue());
        }
        Config.submitPrefs(editor);
    }

    public static String getOnlineConfig(String key) {
        // Returns the empty string, never null, for a key the server has not sent.
        return Config.onlineConfigPrefs().getString(key, "");
    }

    public static long getFirstLaunchAppTime() {
        // Zero means the first launch time was never stored.
        return Config.genericConfigPrefs().getLong("first_launch_app_time", 0L);
    }

    public static void setFirstLaunchAppTime(long time) {
        Editor editor = Config.genericConfigPrefs().edit();
        editor.putLong("first_launch_app_time", time);
        Config.submitPrefs(editor);
    }

    // Rounded up to whole days (8.64E07 ms per day).
    public static long daysSinceFirstLaunch() {
        // Example: a stored time 36 hours ago gives 129,600,000 ms / 86,400,000 = 1.5, which
        // rounds up to 2. A time 1 ms ago still gives 1. If no time was ever stored, the default
        // of 0 makes this the day count since the Unix epoch.
        return (long) Math.ceil((System.currentTimeMillis() - Config.getFirstLaunchAppTime()) / 8.64E07);
    }

    public static void setAppMoveBackTimestamp(long timeInMills) {
        // Writes with apply() directly instead of going through submitPrefs.
        Config.genericConfigPrefs().edit().putLong("key_app_move_back_timestamp", timeInMills).apply();
    }

    public static String getLanguageCode() {
        // When no language was saved, the default is read from the current locale on each call, so
        // it follows locale changes until setLanguageCode stores a value.
        return Config.genericConfigPrefs().getString("KEY_LANGUAGE_CODE", LanguageListActivity.getCurrentLocale().getLanguage());
    }

    public static void setLanguageCode(String languageCode) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("KEY_LANGUAGE_CODE", languageCode);
        Config.submitPrefs(spEditor);
    }

    public static void setNewShortcutCreated(boolean created) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("NEW_SHORTCUT_CREATED", created);
        Config.submitPrefs(spEditor);
    }

    public static boolean isNewShortcutCreated() {
        return Config.genericConfigPrefs().getBoolean("NEW_SHORTCUT_CREATED", false);
    }

    public static void setMusicShortcutCreated(boolean created) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("MUSIC_SHORTCUT_CREATED", created);
        Config.submitPrefs(spEditor);
    }

    public static boolean isMusicShortcutCreated() {
        return Config.genericConfigPrefs().getBoolean("MUSIC_SHORTCUT_CREATED", false);
    }

    /**
     * One flag per shortcut type. The key is the prefix joined to the enum constant's name with no
     * separator, so renaming a constant orphans its stored flag.
     */
    public static void setShortcutExisted(Context context, ShortcutUtil.ShortcutType type, boolean existed) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("SHORTCUT_EXISTED" + type.name(), existed);
        Config.submitPrefs(spEditor);
    }

    public static void setCrashCount(int count) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putInt("CRASH_COUNT", count);
        Config.submitPrefs(spEditor);
    }

    public static int getCrashCount() {
        // Starts at zero and only changes when setCrashCount writes a new value.
        return Config.genericConfigPrefs().getInt("CRASH_COUNT", 0);
    }

    public static String getExternalRootDir() {
        String result = null;
        boolean mounted;
        // Any exception while asking for the storage state makes the method give up and return
        // null, the same result as unmounted storage.
        try {
            mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (!mounted) {
            return null;
        }
        // The path keeps a trailing separator, so callers can append a folder name directly.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + OverridableConfig.ROOT_DIR + File.separator;
        // Returns null, not an unusable path, when the folder is missing and mkdirs fails.
        if (Config.ensureDirExists(root)) {
            result = root;
        }
        return result;
    }

    public static String getExternalContentDir(ContentDir dir) {
        // Returns null whenever external storage is unmounted or its root folder cannot be
        // created.
        String root = Config.getExternalRootDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        // The folder name is picked by enum ordinal. Example: ContentDir.AUDIO has ordinal 2,
        // which selects the third entry of downloadDirNames. The enum and the array must stay in
        // the same order and length.
        String contentDir = root + downloadDirNames[dir.ordinal()] + File.separator;
        return Config.ensureDirExists(contentDir) ? contentDir : null;
    }

    public static String getInternalContentDir(ContentDir dir) {
        // The internal copy lives under the app's private files folder, with the same folder names
        // and trailing separator as the external one.
        String root = PhoenixApplication.getAppContext().getFilesDir().getAbsolutePath();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        String internalRoot = root + File.separator + downloadDirNames[dir.ordinal()] + File.separator;
        if (Config.ensureDirExists(internalRoot)) {
            return internalRoot;
        }
        return null;
    }

    /**
     * Prefers the external folder, then checks on disk that it exists before using it. If it
     * doesn't, falls back to the internal folder, which is null only if that one can't be made
     * either.
     */
    public static String getContentDir(ContentDir dir) {
        String externalRoot = Config.getExternalContentDir(dir);
        if (!TextUtils.isEmpty(externalRoot) && FileUtil.exists(externalRoot)) {
            return externalRoot;
        }
        return Config.getInternalContentDir(dir);
    }

    /**
     * Looks in memory first, then in generic prefs, then in the bundled asset. A value read from
     * the asset is also stored and primes the channel field. readChannelFromAssets never returns
     * an empty string, so after the first call the stored first channel stays fixed across later
     * launches.
     */
    public static synchronized String getFirstChannel() {
        synchronized (Config.class) {
            if (TextUtils.isEmpty(firstChannel)) {
                SharedPreferences sp = genericConfigPrefs();
                firstChannel = sp.getString("first_channel", "");
                if (TextUtils.isEmpty(firstChannel)) {
                    // Read from the asset only when no first channel was ever saved, for example
                    // on a fresh install.
                    firstChannel = readChannelFromAssets(PhoenixApplication.getAppContext());
                    // The current channel is primed only on this first-install path. Otherwise
                    // getChannel reads the asset on its own.
                    channel = firstChannel;
                    submitPrefs(sp.edit().putString("first_channel", firstChannel));
                }
            }
            return firstChannel;
        }
    }

    /**
     * The channel is never persisted. Each process reads it from the asset once and then serves it
     * from memory.
     */
    public static synchronized String getChannel() {
        synchronized (Config.class) {
            if (TextUtils.isEmpty(channel)) {
                channel = readChannelFromAssets(PhoenixApplication.getAppContext());
            }
            return channel;
        }
    }

    public static synchronized String getUtmCampaign() {
        synchronized (Config.class) {
            // Null, not empty, marks "not yet loaded". If prefs and ApkUtils both give an empty
            // campaign, the field stays empty and ApkUtils is not asked again in this process.
            if (utmCampaign == null) {
                SharedPreferences sp = genericConfigPrefs();
                utmCampaign = sp.getString("utm_campaign", "");
                // The campaign is saved only when ApkUtils finds a non-empty one, so a later
                // process will try again until it does.
                if (TextUtils.isEmpty(utmCampaign)) {
                    String campaign = ApkUtils.getUTMCampaign(PhoenixApplication.getAppContext());
                    if (!TextUtils.isEmpty(campaign)) {
                        utmCampaign = campaign;
                        submitPrefs(sp.edit().putString("utm_campaign", utmCampaign));
                    }
                }
            }
            return utmCampaign;
        }
    }

    // Reads the first line of the bundled channel file, falling back to "release-gp".
    public static String readChannelFromAssets(Context context) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("channel.mf")));
            // readLine() returns null for an empty asset, and isEmpty(null) is true, so an empty
            // file also ends up at the fallback.
            String channel = bufferedReader.readLine();
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
            return "release-gp";
        } catch (Exception e) {
            // Any failure, including a missing asset, yields the fallback channel, so callers
            // always receive a non-empty value.
            e.printStackTrace();
            return "release-gp";
        } finally {
            IOUtils.close(bufferedReader);
        }
    }

    public static boolean isFirstLaunch() {
        // Defaults to true until setFirstLaunch(false) is stored, which makes a fresh install
        // count as a first launch.
        return Config.genericConfigPrefs().getBoolean("KEY_FIRST_LAUNCH", true);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_FIRST_LAUNCH", firstLaunch);
        Config.submitPrefs(spEditor);
    }

    public static int getLaunchCount() {
        // Defaults to zero. No setter for this key appears in this class.
        return Config.genericConfigPrefs().getInt("KEY_LAUNCH_COUNT", 0);
    }

    public static void setHasInterestsTagsShown(boolean hasShown) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_HAS_INTERESTS_TAGS_SHOWN", hasShown);
        Config.submitPrefs(spEditor);
    }

    public static boolean isUserExternalStorageForCache() {
        // Defaults to false whether or not the user ever chose. Use hasExternalStorageCachePref to
        // tell those two cases apart.
        return Config.genericConfigPrefs().getBoolean("USER_EXTERNAL_STORAGE_FOR_CACHE", false);
    }

    public static void setUserExternalStorageForCache(boolean useExternal) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("USER_EXTERNAL_STORAGE_FOR_CACHE", useExternal);
        Config.submitPrefs(spEditor);
    }

    public static boolean hasExternalStorageCachePref() {
        // True only after setUserExternalStorageForCache has written the key at least once,
        // whatever value it wrote.
        return Config.genericConfigPrefs().contains("USER_EXTERNAL_STORAGE_FOR_CACHE");
    }

    public static String getShareAudioLinkSubtitle(String defaultSubtitle) {
        // Read through the plugin context, but written by the setter below through
        // contentConfigPrefs. Both use the same file name.
        return Config.getContentString("key.share_audio_link_subtitle", defaultSubtitle);
    }

    public static String getShareApkLinkSubtitle(String defaultSubtitle) {
        return Config.getContentString("key.share_apk_link_subtitle", defaultSubtitle);
    }

    public static String getShareVideoLinkSubtitle(String defaultSubtitle) {
        return Config.getContentString("key.share_video_link_subtitle", defaultSubtitle);
    }

    public static void setShareAudioLinkSubtitle(String audioLinkSubtitle) {
        Editor spEditor = Config.contentConfigPrefs().edit();
        spEditor.putString("key.share_audio_link_subtitle", audioLinkSubtitle);
        Config.submitPrefs(spEditor);
    }

    public static void setShareApkLinkSubtitle(String apkLinkSubtitle) {
        Editor spEditor = Config.contentConfigPrefs().edit();
        spEditor.putString("key.share_apk_link_subtitle", apkLinkSubtitle);
        Config.submitPrefs(spEditor);
    }

    public static void setShareVideoLinkSubtitle(String videoLinkSubtitle) {
        Editor spEditor = Config.contentConfigPrefs().edit();
        spEditor.putString("key.share_video_link_subtitle", videoLinkSubtitle);
        Config.submitPrefs(spEditor);
    }

    public static boolean isClipServiceEnabled() {
        // Defaults to on. The switches file must hold an explicit false to turn the service check
        // off.
        return Config.switchesPrefs().getBoolean("key.is_check_clip_service_enabled", true);
    }

    public static boolean isDownloadSuccShareEnabled() {
        return Config.switchesPrefs().getBoolean("key.download_succ_share_enabled", true);
    }

    public static boolean isAutoFinishActivityEnabled() {
        return Config.switchesPrefs().getBoolean("key.enable_auto_finish_activity", false);
    }

    public static void setAutoFinishActivityEnabled(boolean enabled) {
        Editor spEditor = Config.switchesPrefs().edit();
        spEditor.putBoolean("key.enable_auto_finish_activity", enabled);
        Config.submitPrefs(spEditor);
    }

    public static String getNotSupportFinishActivityRegex() {
        // Defaults to activityNamesPattern, an alternation of the two web view activity simple
        // names, until a regex is stored under this key.
        return Config.getContentString("key.not_support_finish_activity_regex", activityNamesPattern);
    }

    public static void setNotSupportFinishActivityRegex(String regex) {
        Config.setContentString("key.not_support_finish_activity_regex", regex);
    }

    /**
     * Returns true only when four things all hold: the context resolves to an Activity that is a
     * PopupHost, the app is in the foreground, a network is connected, and the hot-start redirect
     * interval is positive. Only then is the server flag read, and it defaults to false.
     */
    public static boolean canShowPopupOnActivityStop(Context context) {
        boolean enabled = false;
        Activity currentActivity = SystemUtil.getActivityFromContext(context);
        if (currentActivity instanceof PopupController.PopupHost) {
            // The stored flag is only read once every earlier condition holds. With the default
            // interval of 0 the result is always false.
            if (PhoenixApplication.getInstance().isAppInForeground() && NetworkUtil.isNetworkConnected(context) && Config.getHotStartRedirectInterval() > 0) {
                enabled = Config.getContentBoolean("key.close_popup_when_activity_stop", false);
            }
        }
        return enabled;
    }

    public static void setClosePopupWhenActivityStop(boolean enable) {
        Config.setContentBoolean("key.close_popup_when_activity_stop", enable);
    }

    public static int getHotStartRedirectInterval() {
        // Zero, the default, turns off the hot-start redirect and also blocks
        // canShowPopupOnActivityStop.
        return Config.getContentInt("key.hot_start_redirect_home_feed_interval", 0);
    }

    public static void setHotStartRedirectInterval(int hotStartRedirectInterval) {
        Config.setContentInt("key.hot_start_redirect_home_feed_interval", hotStartRedirectInterval);
    }

    public static void setHotStartRedirectTabName(String hotStartRedirectTabName) {
        Config.setContentString("key.hot_start_redirect_tab_name", hotStartRedirectTabName);
    }

    public static void setHotStartRedirectCategory(String hotStartRedirectCategory) {
        Config.setContentString("key.hot_start_redirect_start_page_category", hotStartRedirectCategory);
    }

    public static String getAudioMultiDownloadRegex() {
        // The default pattern matches http or https URLs whose host part names one of the two
        // hosts it lists, followed by any path.
        return Config.getContentString("key.audio_support_multi_download_regex", "https?://[^/]*(youtube.com|youtu.be).*");
    }

    public static String getVideoMultiDownloadRegex() {
        // The empty default is passed back as is, so callers must handle an empty pattern.
        return Config.getContentString("key.video_support_multi_download_regex", "");
    }

    public static boolean isTorrentMergeEnabled() {
        return Config.getContentBoolean("key.torrent_merge_enable", true);
    }

    public static boolean isTorrentLibPredownloadEnabled() {
        return Config.getContentBoolean("key.torrent_lib_predownload_enable", false);
    }

    /**
     * Reads through the plugin context. When that context is null, defaultValue is returned
     * without touching any file.
     */
    public static boolean getContentBoolean(String key, boolean defaultValue) {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE);
        // If the key was stored with another type, for example as a string by putContentConfigs,
        // Android's getBoolean throws ClassCastException.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static int getContentInt(String key, int defaultValue) {
        // Without a plugin context the default is returned and no file is opened, as in
        // getContentBoolean.
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return defaultValue;
        }
        // A whole number that putContentConfigs stored as a long under this key makes getInt throw
        // ClassCastException. Such keys must be read with a long getter or through getAll().
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setContentInt(String key, int value) {
        // When there is no plugin context the editor is null and the write is dropped without any
        // error. The same holds for the boolean and string setters below.
        Editor editor = Config.getContentEditor();
        if (editor != null) {
            editor.putInt(key, value);
            submitPrefs(editor);
        }
    }

    public static void setContentBoolean(String key, boolean value) {
        Editor editor = Config.getContentEditor();
        if (editor != null) {
            editor.putBoolean(key, value);
            submitPrefs(editor);
        }
    }

    public static void setContentString(String key, String value) {
        Editor editor = Config.getContentEditor();
        if (editor != null) {
            editor.putString(key, value);
            submitPrefs(editor);
        }
    }

    /** The content settings of the server's content config document (a JSON object), each under its key. */
    public static void putContentConfigs(String json) {
        try {
            // A null or empty document is parsed as an empty object, so nothing is written. A
            // malformed document throws while parsing, before any key is stored.
            JSONObject configs = new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
            // Each key gets its own editor and its own submit, so a document with n keys causes n
            // separate writes to the file.
            for (java.util.Iterator<String> keys = configs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = configs.get(key);
                // The order of the checks matters. Booleans are caught first, then Long, and only
                // then the general Number check, which would otherwise also match Long.
                if (value instanceof Boolean) {
                    Config.setContentBoolean(key, (Boolean) value);
                } else if (value instanceof Long) {
                    // A whole number beyond int range (org.json gives Long only then) is kept whole.
                    Editor editor = Config.getContentEditor();
                    if (editor != null) {
                        editor.putLong(key, (Long) value);
                        submitPrefs(editor);
                    }
                } else if (value instanceof Number) {
                    // Integers are stored as ints. Fractions are cut toward zero by intValue():
                    // 2.7 is stored as 2 and -2.7 as -2.
                    Config.setContentInt(key, ((Number) value).intValue());
                } else {
                    // Strings are stored unchanged. Nested objects and arrays are stored as their
                    // JSON text. A JSON null is stored as the text "null".
                    Config.setContentString(key, value.toString());
                }
            }
        } catch (org.json.JSONException e) {
            // Only a parse failure reaches this point. It is logged, the file is left unchanged,
            // and no exception reaches the caller.
            ProductionEnv.printStacktrace(e);
        }
    }

    /**
     * Returns null when the plugin context is missing, and every content setter checks for that
     * before writing.
     */
    private static Editor getContentEditor() {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).edit();
    }

    public static String getContentString(String key, String defaultValue) {
        // Falls back to defaultValue when there is no plugin context and when the key is absent. A
        // stored empty string is still returned as empty.
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return defaultValue;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean isTaskDbProviderEnabled() {
        return Config.getContentBoolean("key.task_db_provider_enable", true);
    }

    public static String getWhatsappStatusPath() {
        // The same default is used when there is no plugin context and when the key is missing, so
        // callers always get a path that starts with a separator.
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return "/WhatsApp/Media/.Statuses";
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getString("key.whatsapp_status_path", "/WhatsApp/Media/.Statuses");
    }

    private static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getWhatsappPackageName() {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return "com.whatsapp";
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getString("key.whatsapp_package_name", "com.whatsapp");
    }

    public static boolean isFfmpegCombinEnabled() {
        // With no plugin context the result is true, which is the same as the stored default. The
        // decoder flags below follow the same pattern.
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return true;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.ffmpeg_combin_enable", true);
    }

    public static boolean isFfmpegMp3ShineEnabled() {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return true;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.ffmpeg_mp3_shine_enable", true);
    }

    public static boolean isFfmpegCmdLogEnabled() {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return true;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.ffmpeg_cmd_log_enable", true);
    }

    public static boolean isYtbRegionSearchKeyboardEnabled() {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return true;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.ytb_region_search_keyboard_enable", true);
    }

    public static boolean isDiscoveryRegionSearchKeyboardEnabled() {
        // Unlike the other region keyboard flag, this one defaults to off, both with and without a
        // plugin context.
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.discovery_region_search_keyboard_enable", false);
    }

    public static boolean isYoutubeFormatWebmAudioEnabled() {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return true;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.youtube_format_webm_audio_enable", true);
    }

    public static int getWebmCrashMaxLogCount() {
        // Read through PhoenixApplication's context rather than the plugin context, so these
        // thresholds have no null-context fallback. The defaults are 8 for logging and 20 for
        // closing.
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getInt("key.webm_crash_max_log_count", 8);
    }

    public static int getWebmCrashMaxCloseCount() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getInt("key.webm_crash_max_close_count", 20);
    }

    public static int getWebmCrashCount() {
        // The webm crash counter lives in the switches file, not the content file, so updates from
        // putContentConfigs never overwrite it.
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getInt("key_webm_crash_count", 0);
    }

    public static void setWebmCrashCount(int crashCount) {
        Editor spEditor = PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).edit();
        spEditor.putInt("key_webm_crash_count", crashCount);
        submitPrefs(spEditor);
    }

    /**
     * True when either the server flag or the user's own choice is on. Example: server false and
     * user true gives true. Both false gives false.
     */
    public static boolean isMobileNetDownFfmpegPluginEnabled() {
        boolean result;
        Context context = PluginContextUtil.getAppContext();
        if (context != null) {
            // A missing plugin context counts as the server flag being off, but the user flag is
            // still checked.
            result = context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.mobile_net_down_ffmpeg_plugin_enable", false);
        } else {
            result = false;
        }
        if (result || isMobileNetDownFfmpegPluginUserEnabled()) {
            return true;
        }
        return false;
    }

    public static boolean isJudgeSpaceBeforeConvertEnabled() {
        Context context = PluginContextUtil.getAppContext();
        if (context == null) {
            return true;
        }
        return context.getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.judge_space_before_convert_enable", true);
    }

    public static boolean isDetailAutoPlay() {
        return Config.genericConfigPrefs().getBoolean("KEY_DETAIL_AUTO_PLAY", true);
    }

    public static boolean isFreeDataInited() {
        return Config.genericConfigPrefs().getBoolean("KEY_FREE_DATA_INITED", false);
    }

    public static void setSearchHint(String hint) {
        Editor spEditor = Config.onlineConfigPrefs().edit();
        spEditor.putString("KEY_SEARCH_HINT", hint);
        Config.submitPrefs(spEditor);
    }

    public static String getSearchHint() {
        // The flag is read at call time, so changing searchHintFromConfig takes effect on the next
        // call.
        if (searchHintFromConfig) {
            return Config.getOnlineConfig("KEY_SEARCH_HINT");
        }
        return PhoenixApplication.getAppContext().getString(R.string.search_video_input_hint);
    }

    public static void setHasWindowPermission(boolean allow) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_HAS_WINDOW_PERMISSION", allow);
        Config.submitPrefs(spEditor);
    }

    public static boolean hasWindowPermission() {
        // Defaults to true, so the app assumes the permission until setHasWindowPermission(false)
        // is stored.
        return Config.genericConfigPrefs().getBoolean("KEY_HAS_WINDOW_PERMISSION", true);
    }

    public static void setCustomRomName(String romName) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("KEY_CUSTOM_ROM_NAME", romName);
        Config.submitPrefs(spEditor);
    }

    public static String getCustomRomName() {
        // Null, not empty, means no custom ROM name was saved.
        return Config.genericConfigPrefs().getString("KEY_CUSTOM_ROM_NAME", null);
    }

    public static void setCanShowPermissionDialog(boolean show) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_CAN_SHOW_PERMISSION_DIALOG", show);
        Config.submitPrefs(spEditor);
    }

    public static boolean canShowPermissionDialog() {
        return Config.genericConfigPrefs().getBoolean("KEY_CAN_SHOW_PERMISSION_DIALOG", true);
    }

    public static void setNoWindowPermissionPlayCount(int count) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putInt("KEY_NO_WINDOW_PERMISSION_PLAY_COUNT", count);
        Config.submitPrefs(spEditor);
    }

    public static boolean isUserWindowPermissionSwitch() {
        return Config.genericConfigPrefs().getBoolean("KEY_USER_WINDOW_PERMISSION_SWITCH", true);
    }

    public static void setUserWindowPermissionSwitch(boolean value) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_USER_WINDOW_PERMISSION_SWITCH", value);
        Config.submitPrefs(spEditor);
    }

    public static boolean isMobileNetDownFfmpegPluginUserEnabled() {
        return Config.genericConfigPrefs().getBoolean("KEY_USER_MOBILE_NET_DOWN_FFMPEG_PLUGIN_ENABLE", false);
    }

    public static void setUserMobileNetDownFfmpegPluginEnable(boolean enable) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_USER_MOBILE_NET_DOWN_FFMPEG_PLUGIN_ENABLE", enable);
        Config.submitPrefs(spEditor);
    }

    public static void setWifiDownloadThread(int threadCount) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putInt("wifi_download_thread", threadCount);
        Config.submitPrefs(spEditor);
    }

    public static int getWifiDownloadThread() {
        // Both thread-count getters default to 2 and accept any int the setters stored, with no
        // range check here.
        return Config.genericConfigPrefs().getInt("wifi_download_thread", 2);
    }

    public static void setDataDownloadThread(int threadCount) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putInt("data_download_thread", threadCount);
        Config.submitPrefs(spEditor);
    }

    public static int getDataDownloadThread() {
        return Config.genericConfigPrefs().getInt("data_download_thread", 2);
    }

    /**
     * Writes all pairs in one editor, so the whole map is written in a single submit. Keys not in
     * the map are left untouched.
     */
    public static void saveReferrers(Map<String, String> referrers) {
        Editor spEditor = Config.referrerPrefs().edit();
        for (Entry<String, String> entry : referrers.entrySet()) {
            spEditor.putString(entry.getKey(), entry.getValue());
        }
        Config.submitPrefs(spEditor);
    }

    /**
     * Reads the current root first. An empty value is passed to the debug-only exception hook, and
     * if that call returns, the legacy root is used instead.
     */
    public static String getRootDir() {
        String path = Config.genericConfigPrefs().getString("root_dir_v2", null);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        ProductionEnv.throwExceptForDebugging(new RuntimeException("KEY_DOWNLOAD_DIR_V2 empty"));
        return Config.getLegacyRootDir();
    }

    @Deprecated
    private static String getLegacyRootDir() {
        // The legacy key is only read. When it is empty, the default folder is built and stored
        // under the current key.
        String legacyRootDir = Config.genericConfigPrefs().getString("root_dir", null);
        if (TextUtils.isEmpty(legacyRootDir)) {
            return Config.resetDefaultDownloadDir();
        }
        return legacyRootDir;
    }

    /**
     * Builds the default folder on primary external storage and saves it as the current root.
     * Nothing is saved when the built path is empty.
     */
    private static String resetDefaultDownloadDir() {
        String result = Config.buildDownloadPath(getExternalStoragePath());
        if (!TextUtils.isEmpty(result)) {
            Config.setRootDir(result);
        }
        return result;
    }

    /** The download folder that the app makes by itself (see resetDefaultDownloadDir). */
    public static String getDefaultRootDir() {
        // The same path resetDefaultDownloadDir would build, but nothing is saved. Example: a
        // storage root of /storage/emulated/0 gives /storage/emulated/0/downloader/download.
        return Config.buildDownloadPath(getExternalStoragePath());
    }

    public static String getDefaultDownloadDir() {
        // The storage root joined directly to the configured status path, which starts with a
        // separator. Example: /storage/emulated/0 plus /WhatsApp/Media/.Statuses.
        return getExternalStoragePath() + Config.getWhatsappStatusPath();
    }

    public static void initDownloadDir() {
        SharedPreferences sp = Config.genericConfigPrefs();
        // The reset runs only once per install. It overwrites any stored root with the default,
        // then the flag is set so later calls leave the user's folder alone.
        if (!sp.getBoolean("DOWNLOAD_DIR_RESET", false)) {
            Config.resetDefaultDownloadDir();
            sp.edit().putBoolean("DOWNLOAD_DIR_RESET", true).apply();
        }
        // Runs on every call, but the media-folder move itself is guarded by its own once-only
        // flag.
        setDownloadDirToMedia();
    }

    private static void setDownloadDirToMedia() {
        if (MediaStorage.shouldUseMediaDir()) {
            SharedPreferences sp = Config.genericConfigPrefs();
            // The flag is written only when trySetMediaDir reports success, so a failed attempt is
            // tried again on the next initDownloadDir.
            boolean set = sp.getBoolean("DOWNLOAD_DIR_SET_TO_MEDIA", false);
            if (!set) {
                set = trySetMediaDir();
                if (set) {
                    sp.edit().putBoolean("DOWNLOAD_DIR_SET_TO_MEDIA", true).apply();
                }
            }
        }
    }

    // When the root dir sits on removable storage, moves it to the writable app media dir with the most free space.
    private static boolean trySetMediaDir() {
        File rootDir = new File(getRootDir());
        boolean removable = SystemUtil.isExternalStorageRemovable(rootDir);
        // A root on non-removable storage needs no move, and reporting success stops any further
        // attempts.
        if (!removable) {
            return true;
        }
        File[] mediaDirs = null;
        try {
            // getExternalMediaDirs may throw NullPointerException or SecurityException. Both are
            // swallowed and treated like an empty result.
            mediaDirs = GlobalConfig.getAppContext().getExternalMediaDirs();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        }
        // No media folders means the move cannot happen now, and false leaves the flag unset so it
        // can be tried again.
        if (mediaDirs == null || mediaDirs.length == 0) {
            return false;
        }
        String rootDirPath = rootDir.getAbsolutePath();
        String maxAvailableDir = null;
        long maxAvailable = 0;
        // Only removable media folders count. Null entries, which can stand for unmounted volumes,
        // are skipped.
        for (File mediaDir : mediaDirs) {
            if (mediaDir != null && SystemUtil.isExternalStorageRemovable(mediaDir)) {
                String dir = mediaDir.getAbsolutePath();
                // If the root already is one of the removable media folders, nothing changes and
                // the move counts as done.
                if (TextUtils.equals(rootDirPath, dir)) {
                    return true;
                }
                long available = FileUtil.getAvailableBytes(dir);
                // Keeps the writable folder with the most free space. Example: writable folders
                // with 2 GB and 5 GB free lead to the 5 GB one. Because the running maximum starts
                // at 0, a folder reporting 0 bytes is never picked.
                if (maxAvailable < available && FileUtil.canWrite(mediaDir)) {
                    maxAvailableDir = dir;
                    maxAvailable = available;
                }
            }
        }
        // No writable removable folder with free space was found, so the root is kept and the
        // attempt is reported as failed.
        if (TextUtils.isEmpty(maxAvailableDir)) {
            return false;
        }
        Config.setRootDir(maxAvailableDir);
        return true;
    }

    public static String findLargestExternalStorageDir() {
        long maxAvailableBytes = 0;
        String downloadDir = null;
        for (String dir : StorageManager.getInstance().getExternalStorageDirectories()) {
            long availableBytes = FileUtil.getAvailableBytes(dir);
            // The comparison is strict, so when two volumes have the same free space the first one
            // listed wins. Volumes with 0 bytes free are never chosen.
            if (maxAvailableBytes < availableBytes) {
                downloadDir = dir;
                maxAvailableBytes = availableBytes;
            }
        }
        // With no candidate the result is null, which is passed back without building a path.
        if (TextUtils.isEmpty(downloadDir)) {
            return downloadDir;
        }
        return Config.buildDownloadPath(downloadDir);
    }

    private static String buildDownloadPath(String dir) {
        // Gives <dir>/downloader/download. Java's File resolves the leading slash in the child
        // name as a relative part, so it does not replace dir.
        return new File(new File(dir, "/downloader"), downloadDirNames[ContentDir.DOWNLOAD.ordinal()]).getAbsolutePath();
    }

    public static boolean ensureDirExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Any existing entry at the path counts as present, whether or not it is a folder. Only a
        // missing path triggers mkdirs.
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    public static void setRootDir(String rootDir) {
        if (TextUtils.isEmpty(rootDir)) {
            // An empty root is reported through the debug hook. If that call returns, the empty
            // value is still written under the root key.
            ProductionEnv.throwExceptForDebugging(new RuntimeException("Download Root Dir null"));
        }
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("root_dir_v2", rootDir);
        Config.submitPrefs(spEditor);
    }

    public static void setUserChangedDownloadDir(boolean changed) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("user_changed_download_dir", changed);
        Config.submitPrefs(spEditor);
    }

    public static String getDeleteVideoChoosen() {
        // The default delete choice is "file" until setDeleteVideoChoosen stores another value.
        return Config.genericConfigPrefs().getString("delete_video_choosen", "file");
    }

    public static void setDeleteVideoChoosen(String deleteModel) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("delete_video_choosen", deleteModel);
        Config.submitPrefs(spEditor);
    }

    public static String getSpeedDialVersion() {
        return Config.genericConfigPrefs().getString("key_speeddial_version", "");
    }

    public static void setSpeedDialVersion(String version) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("key_speeddial_version", version);
        Config.submitPrefs(spEditor);
    }

    public static String getBookmarkVersion() {
        // The key ends with a space, and getter and setter must spell it the same way to share a
        // value. The copy keys below work the same way.
        return Config.genericConfigPrefs().getString("key_bookmark_version ", "");
    }

    public static void setBookmarkVersion(String version) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("key_bookmark_version ", version);
        Config.submitPrefs(spEditor);
    }

    public static long getCopyTime() {
        // -1 means never recorded, and it is the default for copy time, copy size and copy version
        // code.
        return Config.genericConfigPrefs().getLong("key_copy_time ", -1L);
    }

    public static void setCopyTime(long time) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putLong("key_copy_time ", time);
        Config.submitPrefs(spEditor);
    }

    public static long getCopySize() {
        return Config.genericConfigPrefs().getLong("key_copy_size ", -1L);
    }

    public static void setCopySize(long size) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putLong("key_copy_size ", size);
        Config.submitPrefs(spEditor);
    }

    public static PlayMode getMusicPlayMode() {
        // The stored int code is turned back into a PlayMode by PlayMode.fromInt. When nothing is
        // stored, the default mode's own code is used.
        return PlayMode.fromInt(Config.genericConfigPrefs().getInt("key_music_play_mode", PlayMode.DEFAULT_PLAY_MODE.getCode()));
    }

    public static void setMusicPlayMode(PlayMode mode) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putInt("key_music_play_mode", mode.getCode());
        Config.submitPrefs(spEditor);
    }

    public static int getCopyVersionCode() {
        return Config.genericConfigPrefs().getInt("key_copy_version_code ", -1);
    }

    public static void setCopyVersionCode(int value) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putInt("key_copy_version_code ", value);
        Config.submitPrefs(spEditor);
    }

    public static long incrementFinishedTaskCount() {
        long count;
        // The read and the write happen together under the class lock, so two callers can't both
        // read the same old count. Example: a stored 4 becomes 5, and 5 is returned.
        synchronized (Config.class) {
            count = Config.getFinishedTaskCount() + 1;
            Editor spEditor = Config.genericConfigPrefs().edit();
            spEditor.putLong("finished_task_count", count);
            Config.submitPrefs(spEditor);
        }
        return count;
    }

    public static long getFinishedTaskCount() {
        return Config.genericConfigPrefs().getLong("finished_task_count", 0L);
    }

    public static void setPlayerUsed(boolean video, boolean value) {
        String key;
        if (video) {
            key = "KEY_VIDEO_PLAYER_USED";
        } else {
            key = "KEY_MUSIC_PLAYER_USED";
        }
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean(key, value);
        Config.submitPrefs(spEditor);
    }

    public static boolean isPlayerUsed(boolean video) {
        // The video and music player flags are kept under separate keys, picked by the video
        // argument.
        String key;
        if (video) {
            key = "KEY_VIDEO_PLAYER_USED";
        } else {
            key = "KEY_MUSIC_PLAYER_USED";
        }
        return Config.genericConfigPrefs().getBoolean(key, false);
    }

    public static String getDefaultPlayerPackageName(boolean video) {
        String key;
        if (video) {
            key = "KEY_DEFAULT_VIDEO_PLAYER_PACKAGE_NAME";
        } else {
            key = "KEY_DEFAULT_MUSIC_PLAYER_PACKAGE_NAME";
        }
        // An unset package name reads as the empty string, while an unset player name below reads
        // as null. Callers must handle each default on its own.
        return Config.genericConfigPrefs().getString(key, "");
    }

    public static String getDefaultPlayerName(boolean video) {
        String key;
        if (video) {
            key = "KEY_DEFAULT_VIDEO_PLAYER_NAME";
        } else {
            key = "KEY_DEFAULT_MUSIC_PLAYER_NAME";
        }
        return Config.genericConfigPrefs().getString(key, null);
    }

    /**
     * Name and package go into one editor and one submit, so the two values are stored together
     * for the chosen media type.
     */
    public static void setDefaultPlayer(boolean video, String name, String packageName) {
        String nameKey;
        String packageNameKey;
        if (video) {
            nameKey = "KEY_DEFAULT_VIDEO_PLAYER_NAME";
            packageNameKey = "KEY_DEFAULT_VIDEO_PLAYER_PACKAGE_NAME";
        } else {
            nameKey = "KEY_DEFAULT_MUSIC_PLAYER_NAME";
            packageNameKey = "KEY_DEFAULT_MUSIC_PLAYER_PACKAGE_NAME";
        }
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString(nameKey, name);
        spEditor.putString(packageNameKey, packageName);
        Config.submitPrefs(spEditor);
    }

    public static boolean isPlayerGuideShowedFromMusicMenu() {
        return Config.genericConfigPrefs().getBoolean("KEY_PLAYER_GUIDE_SHOWED_FROM_MUSIC_MENU", false);
    }

    public static void setPlayerGuideShowedFromMusicMenu() {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_PLAYER_GUIDE_SHOWED_FROM_MUSIC_MENU", true);
        Config.submitPrefs(spEditor);
    }

    public static boolean isBuiltinPlayer(boolean isVideo) {
        // Compares the stored package with a fixed marker string, so an unset package (empty)
        // counts as not built-in.
        return TextUtils.equals(Config.getDefaultPlayerPackageName(isVideo), "alvatix.builtin.player");
    }

    public static long getLastScanMediaStoreTime() {
        return Config.genericConfigPrefs().getLong("key_last_scan_media_store_time", -1L);
    }

    public static void setLastScanMediaStoreTime(long time) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putLong("key_last_scan_media_store_time", time);
        Config.submitPrefs(spEditor);
    }

    public static void setDownloadSpeedLimit(long speedLimit) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putLong("key_download_speed_limit", speedLimit);
        Config.submitPrefs(spEditor);
    }

    public static long getDownloadSpeedLimit() {
        return Config.genericConfigPrefs().getLong("key_download_speed_limit", -1L);
    }

    public static void setLastPlayingMusicId(String mediaId) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("key_last_playing_music_id", mediaId);
        Config.submitPrefs(spEditor);
    }

    public static boolean isMusicBarHiddenByUser() {
        return Config.genericConfigPrefs().getBoolean("key_hide_music_bar_by_user", false);
    }

    public static void setMusicBarHiddenByUser(boolean hidden) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("key_hide_music_bar_by_user", hidden);
        Config.submitPrefs(spEditor);
    }

    public static String getLastPlayingMusicId() {
        return Config.genericConfigPrefs().getString("key_last_playing_music_id", "");
    }

    public static long getLastCheckPluginInfoTime() {
        return Config.genericConfigPrefs().getLong("key_last_check_plugin_info_time", -1L);
    }

    public static boolean getLastCheckPluginInfoResult() {
        return Config.genericConfigPrefs().getBoolean("key_last_check_plugin_info_result", false);
    }

    public static boolean hasFetchedPluginInfoSuccessfully() {
        // True only when the stored int equals this exact constant. The default of 0 and any other
        // stored value give false.
        return Config.genericConfigPrefs().getInt("key_has_fetched_plugin_info_successfully_vc", 0) == 1011550;
    }

    public static String getLastLoadedMultiDexVersion() {
        return Config.genericConfigPrefs().getString("key_last_loaded_multi_dex_version", null);
    }

    public static void setLastLoadedMultiDexVersion(String version) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("key_last_loaded_multi_dex_version", version);
        Config.submitPrefs(spEditor);
    }

    public static void setLocationCode(String locationCode) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("KEY_LOCATION_CODE", locationCode);
        Config.submitPrefs(spEditor);
    }

    public static String getLocationCode() {
        return Config.genericConfigPrefs().getString("KEY_LOCATION_CODE", "");
    }

    public static void setServerLocationCode(String locationCode) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("KEY_SERVER_LOCATION_CODE", locationCode);
        Config.submitPrefs(spEditor);
    }

    public static String getServerLocationCode() {
        return Config.genericConfigPrefs().getString("KEY_SERVER_LOCATION_CODE", "");
    }

    public static int getBucketId() {
        // Fast path without the lock. Any loaded value of zero or more is returned straight away.
        if (bucketId >= 0) {
            return bucketId;
        }
        synchronized (Config.class) {
            // Checked again under the lock so that only one caller ever generates and stores a new
            // bucket.
            if (bucketId >= 0) {
                return bucketId;
            }
            SharedPreferences prefs = Config.genericConfigPrefs();
            int localBucketId = prefs.getInt("key_bucket_id", -1);
            if (localBucketId == -1) {
                // A new bucket is drawn from 0 to 31, seeded by uptime. Example: nextInt(32) may
                // return 17, which is then saved with apply() and kept for later launches.
                Random random = new Random(SystemClock.uptimeMillis());
                localBucketId = random.nextInt(32);
                prefs.edit().putInt("key_bucket_id", localBucketId).apply();
            }
            bucketId = localBucketId;
            return bucketId;
        }
    }

    /** Sets the bucket (0..31), as the debug screen and the randomid:// link do. */
    public static synchronized void setBucketId(int id) {
        // No range check is made. A negative id is saved, but getBucketId sees it as not loaded,
        // and a stored -1 makes it draw a new random bucket.
        bucketId = id;
        Config.genericConfigPrefs().edit().putInt("key_bucket_id", id).apply();
    }

    public static void setInitialized(boolean initialized) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("key_initialized", initialized);
        Config.submitPrefs(spEditor);
    }

    /**
     * Every value is stored as a string under the prefix "backdoor." plus the key. Example:
     * setBackdoorCount(3) stores "3" under backdoor.count, and setBackdoorEnabled(true) stores
     * "true".
     */
    private static void putBackdoor(String key, String value) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("backdoor." + key, value);
        Config.submitPrefs(spEditor);
    }

    public static void setBackdoorCount(int count) {
        putBackdoor("count", String.valueOf(count));
    }

    public static void setBackdoorLabel(String label) {
        putBackdoor("label", label);
    }

    public static void setBackdoorValue(String value) {
        putBackdoor("value", value);
    }

    public static void setBackdoorEnabled(boolean enabled) {
        putBackdoor("enabled", String.valueOf(enabled));
    }

    public static void setBackdoorForced(boolean forced) {
        putBackdoor("forced", String.valueOf(forced));
    }

    public static void setBackdoorExtra(String extra) {
        putBackdoor("extra", extra);
    }

    public static void setBackdoorText(String text) {
        putBackdoor("text", text);
    }

    public static void setBackdoorParam(String param) {
        putBackdoor("param", param);
    }

    public static void setBackdoorTag(String tag) {
        putBackdoor("tag", tag);
    }

    public static int getUsageCount() {
        // The count is kept by UsageCounter, not in any of this class's preference files.
        return UsageCounter.get();
    }

    public static void setUsageCount(int count) {
        UsageCounter.set(count);
    }

    public static boolean isUnderThreshold() {
        // The threshold is strict. Example: a count of 49 gives true and 50 gives false.
        return Config.getUsageCount() < 50;
    }

    public static String getLoggedFirstLaunchVersion() {
        return Config.genericConfigPrefs().getString("KEY_LOGGED_FIRST_LAUNCH_VERSION", null);
    }

    public static String getLoggedSecondLaunchVersion() {
        return Config.genericConfigPrefs().getString("KEY_LOGGED_SECOND_LAUNCH_VERSION", null);
    }

    public static void setLoggedFirstLaunchVersion(String version) {
        Config.submitPrefs(Config.genericConfigPrefs().edit().putString("KEY_LOGGED_FIRST_LAUNCH_VERSION", version));
    }

    public static void setLoggedSecondLaunchVersion(String version) {
        Config.submitPrefs(Config.genericConfigPrefs().edit().putString("KEY_LOGGED_SECOND_LAUNCH_VERSION", version));
    }

    public static boolean isFollowRegion() {
        return Config.genericConfigPrefs().getBoolean("KEY_IS_FOLLOW_REGION", false);
    }

    public static boolean isContentDiscoveryRegion() {
        return Config.genericConfigPrefs().getBoolean("KEY_IS_CONTENT_DISCOVERY_REGION", false);
    }

    public static boolean isYtContentRegion() {
        return Config.genericConfigPrefs().getBoolean("yt-content-region", false);
    }

    public static long getLastApkInstallTime() {
        return Config.genericConfigPrefs().getLong("key_last_apk_install_time", -1L);
    }

    public static void setLastApkInstallTime(long apkInstallTime) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putLong("key_last_apk_install_time", apkInstallTime);
        Config.submitPrefs(spEditor);
    }

    public static int getLastApkInstallVersion() {
        return Config.genericConfigPrefs().getInt("key_last_apk_install_version", -1);
    }

    public static void setLastApkInstallVersion(int versionCode) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putInt("key_last_apk_install_version", versionCode);
        Config.submitPrefs(spEditor);
    }

    public static long getHostBackOff(String host) {
        // The host is used unchanged in the key, so each distinct host string has its own back-off
        // value. Zero means no back-off was stored.
        return Config.genericConfigPrefs().getLong("KEY_HOST_BACK_OFF_PREFIX_" + host, 0L);
    }

    public static void setHostBackOff(String host, long millis) {
        Config.genericConfigPrefs().edit().putLong("KEY_HOST_BACK_OFF_PREFIX_" + host, millis).apply();
    }

    public static long getUrlBackOff(String url) {
        // The key is built from the URL's digest, so getter, setter and remover must all use the
        // same URL text to reach one entry.
        return Config.genericConfigPrefs().getLong(Config.urlBackOffKey(url), 0L);
    }

    public static void setUrlBackOff(String url, long millis) {
        Config.genericConfigPrefs().edit().putLong(Config.urlBackOffKey(url), millis).apply();
    }

    public static void removeUrlBackOff(String url) {
        Config.genericConfigPrefs().edit().remove(Config.urlBackOffKey(url)).apply();
    }

    public static void setQuizAutoLaunchEnabled(boolean enabled) {
        Config.genericConfigPrefs().edit().putBoolean("KEY_QUIZ_AUTO_LAUNCH_ENABLED", enabled).apply();
    }

    public static void setLockerMusicPlayerEnabled(boolean enabled) {
        Config.genericConfigPrefs().edit().putBoolean("KEY_LOCKER_MUSIC_PLAYER_ENABLED", enabled).apply();
    }

    // Keys are built from the MD5 of the url; the raw url is used if MD5 is unavailable.
    private static String urlBackOffKey(String url) {
        try {
            // The digest replaces the URL only when MD5 is available. Otherwise the error is
            // logged and the raw URL is used, which gives a different key for the same URL.
            url = MD5Utils.md5Digest(url);
        } catch (NoSuchAlgorithmException e) {
            ErrorTracker.logException(e);
        }
        return "KEY_URL_BACK_OFF_PREFIX_" + url;
    }

    public static int getBatchDownloadSize() {
        // Read through PhoenixApplication's context with a default of 200. The other direct
        // content-file getters below also skip the plugin-context check.
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getInt("batch_download_size", 200);
    }

    public static int getPushNotificationInterval() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getInt("push_notification_interval", 6);
    }

    public static boolean isYoutubeWebviewPlaylistBatchDownloadEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("youtube_webview_playlist_batch_download_enabled", true);
    }

    public static boolean isCleanAppCacheEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.clean_app_cache", true);
    }

    public static boolean isCleanAppDataEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.clean_app_data", true);
    }

    public static boolean isFfmpegTaskBlocked() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.ffmpeg_task_block", false);
    }

    public static boolean isExternalDownloadRedirectEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.external_download_redirect_switch", true);
    }

    /** The folder that download-then-share saves videos in. */
    public static String getVideoDownloadDir() {
        return Config.getContentDir(ContentDir.VIDEO);
    }

    /** The folder exists (or could be made) and can be written. */
    public static boolean isDirAvailable(String dir) {
        return Config.ensureDirExists(dir) && new File(dir).canWrite();
    }

    public static boolean isDownloadFromThirdAppEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.download_from_third_app", true);
    }

    public static boolean isInsExternalDownloadRedirectEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.ins_external_download_redirect_switch", false);
    }

    public static boolean isFluencyMonitorEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.fluency_monitor_switch", false);
    }

    public static String getFeedbackUrl() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getString("feedback_url", null);
    }

    public static boolean isDisableAudio256kBatchDownload() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.disable_audio_256k_batch_download", false);
    }

    public static boolean isIgnoreGmsCrash() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.ignore_gms_crash", true);
    }

    public static String[] getGmsCrashClasses() {
        // A stored list is split on the pipe character, escaped because split() takes a regex.
        // Example: "a.B|c.D" becomes {"a.B", "c.D"}. A missing or empty value returns the built-in
        // defaults.
        String gmsCrashContentClasses = PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getString("key.gms_crash_class", null);
        if (TextUtils.isEmpty(gmsCrashContentClasses)) {
            return CrashClassDefaults.GMS_CRASH_CLASSES;
        }
        return gmsCrashContentClasses.split("\\|");
    }

    public static boolean isIgnoreMiuiBitmapCrash() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.ignore_miui_bitmap_crash", true);
    }

    public static String[] getMiuiBitmapCrashClasses() {
        String miuiBitmapCrashContentClasses = PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getString("key.miui_bitmap_crash_class", null);
        // Same parsing and fallback as getGmsCrashClasses, using its own key and its own default
        // list.
        if (TextUtils.isEmpty(miuiBitmapCrashContentClasses)) {
            return CrashClassDefaults.MIUI_BITMAP_CRASH_CLASSES;
        }
        return miuiBitmapCrashContentClasses.split("\\|");
    }

    public static boolean shouldShowEnablePushDialog() {
        // The dialog shows only when all of these hold: this is not the first launch,
        // notifications are off, and the dialog has never been shown or was last shown at least 30
        // days ago.
        boolean isFirstOpen = Config.isFirstLaunch();
        boolean isPushPermissionGranted = Config.isPushPermissionGranted();
        boolean isTimeShowAgain = Config.isTimeToShowPushAgain();
        boolean shouldShow = (isFirstOpen || isPushPermissionGranted || !isTimeShowAgain) ? false : true;
        ProductionEnv.debugLog("Config", "shouldShow:" + shouldShow + "\nisFirstOpen:" + isFirstOpen + "\nisPushPermissionGranted:" + isPushPermissionGranted + "\nisTimeShowAgain:" + isTimeShowAgain);
        // Showing also stamps the current time. Example: two calls in a row on an eligible device
        // return true and then false, because the second call sees a fresh timestamp.
        if (shouldShow) {
            Config.setEnablePushDialogTime(System.currentTimeMillis());
        }
        return shouldShow;
    }

    public static void setEnablePushDialogTime(long time) {
        // Uses the cached field rather than genericConfigPrefs(). When called from
        // shouldShowEnablePushDialog, isFirstLaunch has already filled that field.
        Editor spEditor = genericPrefs.edit();
        spEditor.putLong("KEY_SHOW_ENABLE_PUSH_DIALOG_FOR_DOWNLOADS_TIME", time);
        Config.submitPrefs(spEditor);
    }

    public static boolean isPushPermissionGranted() {
        return NotificationManagerCompat.from(GlobalConfig.getAppContext()).areNotificationsEnabled();
    }

    private static boolean isTimeToShowPushAgain() {
        long lastTime = Config.genericConfigPrefs().getLong("KEY_SHOW_ENABLE_PUSH_DIALOG_FOR_DOWNLOADS_TIME", -1L);
        // -1 means the dialog was never shown, so it may show right away.
        if (lastTime == -1L) {
            return true;
        }
        // Eligible once DateUtil.daysBetween, given the current time and the last time, reports 30
        // or more.
        return DateUtil.daysBetween(System.currentTimeMillis(), lastTime) >= 30;
    }

    public static boolean shouldShowGuideScreen() {
        return Config.genericConfigPrefs().getBoolean("KEY_SHOULD_SHOW_GUIDE_SCREEN", true);
    }

    public static void setShouldShowGuideScreen(boolean showGuide) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_SHOULD_SHOW_GUIDE_SCREEN", showGuide);
        Config.submitPrefs(spEditor);
    }

    /** Whether a snaplist page hides its share item (online config switch). */
    public static boolean isSpecialListShareHidden() {
        // Opens the switches file by name through PhoenixApplication's context rather than through
        // switchesPrefs.
        return Config.getPreferences("pref.switches").getBoolean("key.special_list_share_hidden", false);
    }

    public static boolean isRefreshOnBackPressed() {
        return Config.getPreferences("pref.switches").getBoolean("key.refresh_on_back_pressed", false);
    }

    public static boolean isFlagEnabled() {
        // The key comes from SemiMandatoryKeys, and the flag defaults to off.
        return Config.genericConfigPrefs().getBoolean(SemiMandatoryKeys.KEY_ENABLED, false);
    }

    public static String getSemiMandatoryState() {
        int state = Config.genericConfigPrefs().getInt(SemiMandatoryKeys.KEY_STATE, 0);
        // Only the sign of the stored int counts. Example: 3 gives "ENABLE", -1 gives "DISABLE",
        // and 0, the default, gives "UNKNOWN".
        if (state > 0) {
            return "ENABLE";
        }
        if (state < 0) {
            return "DISABLE";
        }
        return "UNKNOWN";
    }

    public static void setSemiMandatoryEnable(String flavor, boolean enable) {
        // The flavor string is joined to the key with no change, so each flavor has its own flag.
        // The install count below works the same way.
        Config.genericConfigPrefs().edit().putBoolean("key_semi_mandatory_enable_" + flavor, enable).apply();
    }

    public static int getSuccessfulInstallCount(String flavor) {
        return Config.genericConfigPrefs().getInt("key_successful_install_count_" + flavor, 0);
    }

    public static void setSuccessfulInstallCount(String flavor, int count) {
        Config.genericConfigPrefs().edit().putInt("key_successful_install_count_" + flavor, count).apply();
    }

    public static void setLastFluencyReportTime(long timestamp) {
        Config.genericConfigPrefs().edit().putLong("last_fluency_report_time", timestamp).apply();
    }

    public static void setFluencyReportTimes(long hasReportTimes) {
        Config.genericConfigPrefs().edit().putLong("fluency_has_report_times", hasReportTimes).apply();
    }

    public static boolean isAppSwitchOn() {
        // The switch state is kept by AppSwitch, not in any of this class's preference files.
        return AppSwitch.isOn(PhoenixApplication.getAppContext());
    }

    public static void setAppSwitchOn(boolean enabled) {
        AppSwitch.setOn(PhoenixApplication.getAppContext(), enabled);
    }

    public static boolean isYoutubeHomeFirstLoad() {
        return Config.genericConfigPrefs().getBoolean("KEY_IS_YOUTUBE_HOME_FIRST_LOAD", false);
    }

    public static void setYoutubeHomeFirstLoad(boolean isFirstLoad) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_IS_YOUTUBE_HOME_FIRST_LOAD", isFirstLoad);
        Config.submitPrefs(spEditor);
    }

    public static boolean isFileFeatureSupported() {
        // Requires API level 17 or higher and the static fileFeatureEnabled flag. Both must hold.
        return VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1 && fileFeatureEnabled;
    }

    public static boolean isShowExtractAudioDot() {
        return Config.genericConfigPrefs().getBoolean("KEY_SHOW_EXTRACT_AUDIO_DOT", true);
    }

    public static void setShowExtractAudioDot(boolean value) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("KEY_SHOW_EXTRACT_AUDIO_DOT", value);
        Config.submitPrefs(spEditor);
    }

    public static boolean isMinifyBtnEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.enable_minify_btn", false);
    }

    public static boolean isInterceptEcoYoutubeDownload() {
        // Always false when the content-region flag is set. Otherwise the switch decides, and it
        // defaults to off.
        return !Config.isYtContentRegion() && PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.intercept_eco_youtube_download", false);
    }

    public static boolean isServerRegionEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getBoolean("key.is_server_region_enabled", true);
    }

    public static boolean isImmersiveHashTagListEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.is_immersive_hash_tag_list_enabled", true);
    }

    public static boolean isImmersivePlaybackEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.is_immersive_playback_enabled", true);
    }

    public static boolean isReportNightModeLogEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.enable_report_night_mode_log", true);
    }

    public static boolean isNightModeAvailable() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.night_mode_available", true);
    }

    public static boolean isNightModeEnabled() {
        return Config.genericConfigPrefs().getBoolean("night_mode_enabled", false);
    }

    public static void setNightModeEnabled(boolean enabled) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("night_mode_enabled", enabled);
        Config.submitPrefs(spEditor);
    }

    // Stored in minutes, returned in milliseconds.
    public static long getHotStartRefreshIntervalMs() {
        // Stored in minutes and turned into milliseconds. Example: 5 becomes 300, then 300,000 ms.
        // The default of 0 gives 0.
        return ((long) (PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getInt("key.hot_start_refresh_interval", 0) * 60)) * 1000;
    }

    public static boolean isPreloadBeforeSplash() {
        // Returns the value captured when the class was loaded, so later changes to the switch
        // take effect only in a new process.
        return preloadEnabled;
    }

    private static boolean readPreloadSwitch() {
        // Runs once during static initialization, through preloadEnabled.
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.preload_before_splash_ad_close", false);
    }

    public static boolean shouldShowExtractFromWhenPlayback() {
        // Read as a boolean under the backdoor prefix. putBackdoor stores strings, and Android's
        // getBoolean throws ClassCastException on a string value, so this key must not be written
        // through putBackdoor.
        return Config.genericConfigPrefs().getBoolean("backdoor.show_extract_from_when_playback", false);
    }

    public static boolean isRealtimeReportEnabled() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.switches", Context.MODE_PRIVATE).getBoolean("key.is_realtime_report_enable", true);
    }

    public static int getSemiMandatoryExecuteCount() {
        // Defaults to 33 when nothing is stored.
        return Config.genericConfigPrefs().getInt("key_execute_semi_mandatory_count", 33);
    }

    public static boolean isIgnoreProfileDateLimitEnabled() {
        return Config.switchesPrefs().getBoolean("key.is_ignore_profile_date_limit_enabled", true);
    }

    public static String getContentStringOrEmpty(String key) {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.content_config", Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean isAppGuideNotInterested(String pkgName) {
        // The package name is joined to the key with no separator. The flag is only ever set to
        // true here, so once set it stays true.
        return Config.genericConfigPrefs().getBoolean("key.app_guide_not_interested" + pkgName, false);
    }

    public static void setAppGuideNotInterested(String pkgName) {
        Config.genericConfigPrefs().edit().putBoolean("key.app_guide_not_interested" + pkgName, true).apply();
    }

    public static boolean isAppGuideTnbShareClosed(String link) {
        // One flag per link, built the same way as the package flags above and likewise only ever
        // set to true.
        return Config.genericConfigPrefs().getBoolean("key.app_guide_tnb_share_close" + link, false);
    }

    public static void setAppGuideTnbShareClosed(String link) {
        Config.genericConfigPrefs().edit().putBoolean("key.app_guide_tnb_share_close" + link, true).apply();
    }

    public static boolean isPreExtractReuseEnabled() {
        return Config.switchesPrefs().getBoolean("key.is_pre_extract_reuse_enabled", true);
    }

    public static boolean isUseNewUpgradePopupWindow() {
        return Config.switchesPrefs().getBoolean("key.use_new_upgrade_popup_window", true);
    }

    public static boolean shouldShowUpgradeSecondDialog() {
        return Config.switchesPrefs().getBoolean("key.should_show_upgrade_second_dialog", false);
    }

    public static boolean shouldShowUpgradePopwindowCloseIcon() {
        return Config.switchesPrefs().getBoolean("key.should_show_upgrade_popwindow_close_icon", false);
    }

    public static String getUpgradePopupWindowTitle() {
        return Config.contentConfigPrefs().getString("key.upgrade_popup_window_title", "");
    }

    public static String getUpgradePopupWindowInstallText() {
        return Config.contentConfigPrefs().getString("key.upgrade_popup_window_install_text", "");
    }

    public static String getUpgradePopupWindowInstallTip() {
        return Config.contentConfigPrefs().getString("key.upgrade_popup_window_install_tip", "");
    }

    public static boolean isInstagramWebviewReloadEnabled() {
        return Config.switchesPrefs().getBoolean("key.instagram_webview_reload_enable", true);
    }

    public static boolean isEnableBackActionForUpgrade() {
        return Config.switchesPrefs().getBoolean("key.enable_back_action_for_upgrade", false);
    }

    public static boolean isEnableSocialMediaDialog() {
        // These keys start with a slash and are matched exactly as stored, for example by
        // putContentConfigs. Each defaults to true.
        return Config.contentConfigPrefs().getBoolean("/enable_social_media_dialog", true);
    }

    public static boolean isEnableShareAppDialog() {
        return Config.contentConfigPrefs().getBoolean("/enable_share_app_dialog", true);
    }

    public static boolean isEnableLikeUsEntrance() {
        return Config.contentConfigPrefs().getBoolean("/enable_like_us_entrance", true);
    }

    public static boolean isOpenNightDefaultOnlyOnce() {
        return Config.switchesPrefs().getBoolean("key.open_night_default_only_once", false);
    }

    public static boolean isOpenNightDefaultEveryTime() {
        return Config.switchesPrefs().getBoolean("key.open_night_default_every_time", false);
    }

    public static boolean isPopUpgradeDialogDirectly() {
        return Config.switchesPrefs().getBoolean("key.pop_upgrade_dialog_directly", false);
    }

    public static int getTlsMaxVersion() {
        // Returns the stored int, or 22 when the key is missing.
        return Config.contentConfigPrefs().getInt("key.enable_tls_max_version", 22);
    }

    public static String getYoutubeHomeWebUrl() {
        return Config.getContentString("key.youtube_home_web_url", null);
    }

    public static String getHotQueryWebUrl() {
        return Config.getContentString("key.hot_query_web_url", null);
    }

    public static boolean isHotQueryWebUrlSet() {
        // True only when a non-empty URL is stored and a plugin context exists, because
        // getContentString returns null otherwise.
        return !TextUtils.isEmpty(Config.getHotQueryWebUrl());
    }

    /** The app server's base URL set on the debug screen (DragonActivity), or null. */
    public static String getCustomApiUrl() {
        return Config.genericConfigPrefs().getString("key.custom_api_url", null);
    }

    public static void setCustomApiUrl(String url) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putString("key.custom_api_url", url);
        Config.submitPrefs(spEditor);
    }

    /** The app server: the custom URL when one is set, else the default host. */
    public static String getApiBaseUrl() {
        String url = Config.getCustomApiUrl();
        // Any non-empty custom URL wins, passed back exactly as stored. Otherwise the built-in
        // default host is used.
        return TextUtils.isEmpty(url) ? "https://api.downloader.example/" : url;
    }

    /** The query searched when the user submits an empty search box, or null. */
    public static String getDefaultSearchQuery() {
        return Config.getContentString("key.default_search_query", null);
    }

    public static boolean shouldHideHotQueryCard() {
        return Config.getContentBoolean("key.hide_hot_query_card", false);
    }

    public static void setNotSelectInterestsConfirmed(boolean confirmed) {
        Editor spEditor = Config.genericConfigPrefs().edit();
        spEditor.putBoolean("key.not_select_interests_confirmed", confirmed);
        Config.submitPrefs(spEditor);
    }

    public static String getYtbVideoDetailsWebUrl() {
        return Config.getContentString("key.ytb_video_details_web_url", null);
    }

    public static boolean isWebviewPackageReplaceEnabled() {
        boolean enable = false;
        try {
            // The setting is a JSON object. A missing key parses as an empty object, and any parse
            // error is swallowed, leaving the result false.
            JSONObject json = new JSONObject(Config.getContentString("key.webview_package_replace", "{}"));
            enable = json.optBoolean("enable");
        } catch (Throwable th) {
        }
        return enable;
    }

    public static List<String> getWebviewPackageReplaceList() {
        List<String> emptyList = Collections.emptyList();
        try {
            // The "pkgs" field holds a comma-separated list. Example: {"enable":true,"pkgs":"a,b"}
            // gives [a, b]. Whitespace around the items is not trimmed.
            String packages = new JSONObject(Config.getContentString("key.webview_package_replace", "{}")).optString("pkgs");
            if (TextUtils.isEmpty(packages)) {
                return emptyList;
            }
            // The list is fixed-size, and the empty fallback is immutable, so callers cannot add
            // to either.
            return Arrays.asList(packages.split(","));
        } catch (Throwable th) {
            return emptyList;
        }
    }

    public static long getLocationFetchMinInterval() {
        // Reads the raw map entry so that a value stored as either an int or a long is accepted,
        // where getLong would throw on an int.
        Object value = contentConfigPrefs().getAll().get("key.location_fetch_min_interval");
        // A missing or non-numeric value gives the default of 28,800,000 ms, which is 8 hours.
        return value instanceof Number ? ((Number) value).longValue() : 28800000L;
    }

    public static long getLastFetchLocationTime() {
        return genericConfigPrefs().getLong("key.last_fetch_location_time", 0L);
    }

    public static void setLastFetchLocationTime(long now) {
        Editor editor = genericConfigPrefs().edit();
        editor.putLong("key.last_fetch_location_time", now);
        // Uses the same submit helper as submitPrefs, called directly.
        com.wandoujia.base.utils.SharePrefSubmitor.submit(editor);
    }

    /**
     * Null means not yet loaded, while empty means loaded with no campaign found. getUtmCampaign
     * relies on telling those two apart.
     */
    private static String utmCampaign;
    private static String cachedStringUnused;
    private static boolean cacheFlagUnused;
    private static String userTicketsKey = "USER_TICKETS";
    private static String firstUseVideoSubscribeKey = "first_use_video_subscribe";
    /**
     * A static gate used by isFileFeatureSupported, on top of its API-level check.
     */
    private static boolean fileFeatureEnabled = true;
    public static boolean enabledByDefault = true;
    public static boolean activeByDefault = true;
    /**
     * Cached first channel. An empty value makes getFirstChannel look in prefs and then the asset
     * again.
     */
    private static String firstChannel;
    /**
     * Cached current channel. Empty until getChannel or the first-install path of getFirstChannel
     * fills it.
     */
    private static String channel;
    public static String sitePageUrl = "http://www.downloader.example/_sites-page/index.html";
    /** The page a web tab falls back to when it has no URL. */
    public static final String CONFIG_HOMEPAGE_URL = "http://www.downloader.example/_sites-page/index.html";
    private static long elapsedCacheUnused;
    private static boolean stateFlagUnused;
    private static boolean autoFinishEnabledCache = true;
    private static boolean readyFlag = true;
    /**
     * Indexed by ContentDir ordinal. The entry at each position must belong to the enum constant
     * in the same position, and both must have the same length, 15 today.
     */
    public static final String[] downloadDirNames = {"download", "Downloader Video", "Downloader Audio", "Downloader Image", "app", "web", "diagnosis", "export", ".config", ".md5", "data", ".client", "capture", "misc", "AlvaTix Movie"};
    /**
     * A public, changeable class reference, so any code can swap which activity class it holds.
     */
    public static Class<? extends Activity> webViewActivityClass = YoutubeVideoWebViewActivity.class;
    /**
     * An alternation of the two activity simple names, used as the default regex in
     * getNotSupportFinishActivityRegex.
     */
    private static final String activityNamesPattern = VideoWebViewActivity.class.getSimpleName() + "|" + YoutubeVideoWebViewActivity.class.getSimpleName();
    /**
     * Initialized last among the static fields and reads the switches file while the class loads.
     * That read needs PhoenixApplication's app context to already exist.
     */
    private static final boolean preloadEnabled = readPreloadSwitch();

    /**
     * Each constant's ordinal picks its folder name from downloadDirNames. Adding, removing or
     * moving a constant requires the same change in that array.
     */
    public enum ContentDir {
        DOWNLOAD,
        VIDEO,
        AUDIO,
        IMAGE,
        APP,
        WEB,
        DIAGNOSIS,
        EXPORT,
        CONFIG,
        MD5,
        DATA,
        CLIENT,
        CAPTURE,
        MISC,
        MOVIE
    }
}
