package com.alvatix.premium.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alvatix.premium.configs.Config;

import java.lang.ref.WeakReference;
import java.util.Collections;

import app.download.ActivityStack;

/**
 * The application: the app-wide context and main-thread handler, and which activity is in front.
 */
public class PhoenixApplication extends Application implements app.download.AppComponent.Holder {

    private static PhoenixApplication instance;
    /** Times the start: the app's, the home's and the feed's first request. */
    public static final com.alvatix.premium.log.LaunchLogger requestTracker = new com.alvatix.premium.log.LaunchLogger();
    private static Handler mainHandler;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static boolean inForeground;
    private int startedActivities;

    @Override
    public void onCreate() {
        requestTracker.markStart(com.alvatix.premium.log.LaunchLogger.STAGE_APP_ON_CREATE);
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityTracker());
        app.download.NotificationChannels.createChannels(this);
        app.download.DownloadTaskManager.watchNetwork(this);
        app.download.NightModeDelegate.apply();
        com.alvatix.premium.activity.LanguageListActivity.applyLocale(this,
                new java.util.Locale(com.alvatix.premium.configs.Config.getLanguageCode()));
        // The clipboard link monitor runs while its setting is on.
        if (app.download.MusicBarHelper.shouldKeepRunning()) {
            com.alvatix.premium.ClipMonitor.ClipMonitorService.start(this);
        }
        requestTracker.markEnd(com.alvatix.premium.log.LaunchLogger.STAGE_APP_ON_CREATE);
    }

    private app.download.AppComponent component;

    /** The app component: the app-wide services, and injection of @Inject fields. */
    @Override
    public synchronized app.download.AppComponent getComponent() {
        if (component == null) {
            component = new app.download.AppComponent(this);
        }
        return component;
    }

    public static PhoenixApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getAppPackage() {
        return instance.getPackageName();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** The media library's folder scanner. */
    public static synchronized com.alvatix.media.MediaFileScanner getMediaScanner() {
        if (instance.mediaScanner == null) {
            instance.mediaScanner = new com.alvatix.media.MediaFileScanner(instance);
        }
        return instance.mediaScanner;
    }

    private com.alvatix.media.MediaFileScanner mediaScanner;

    private static app.download.VideoExtractor extractor;
    private final java.util.concurrent.Executor taskScheduler = java.util.concurrent.Executors.newCachedThreadPool();

    /** The video extractor: turns a page or media URL into a VideoInfo. */
    public static synchronized app.download.VideoExtractor getExtractor() {
        if (extractor == null) {
            extractor = new com.alvatix.extractor.PageVideoExtractor();
        }
        return extractor;
    }

    private app.download.HistoryManager historyManager;

    /** The browser's history of visited pages. */
    public synchronized app.download.HistoryManager getHistoryManager() {
        if (historyManager == null) {
            historyManager = new app.download.HistoryManager(this);
        }
        return historyManager;
    }

    /** Whether a video taken over from a page opens the detail page (else the watch page). */
    public boolean useDetailPage() {
        return Config.getContentBoolean("key.use_detail_page", true);
    }

    /** Whether the browser blocks requests to ad hosts. */
    public boolean isAdBlockEnabled() {
        return Config.getContentBoolean("key.ad_block", true);
    }

    public static app.download.FeatureConfig getFeatureConfig() {
        return app.download.FeatureConfig.INSTANCE;
    }

    /** Runs short background jobs (e.g. format size look-ups). */
    public java.util.concurrent.Executor getTaskScheduler() {
        return taskScheduler;
    }

    public static com.alvatix.taskManager.TaskMessageCenter getTaskMessageCenter() {
        return com.alvatix.taskManager.TaskMessageCenter.getInstance();
    }

    /** Whether search runs in the new style (no window animation, back to the hot queries). */
    public boolean isNewSearchStyle() {
        return Config.getContentBoolean("key.new_search_style", false);
    }

    public boolean shouldHideSpeedDial() {
        return Config.getContentBoolean("key.hide_speed_dial", false);
    }

    /** Other receivers of the install-referrer broadcast; the app has none besides its own. */
    public java.util.Collection<Class> getInstallReferrerReceivers() {
        return Collections.<Class>emptyList();
    }

    public static Handler getUiHandler() {
        return mainHandler;
    }

    /** The activity in front, or null when none is. */
    public static Activity getTopActivity() {
        return currentActivity.get();
    }

    /** The activity in front, or null when none is. */
    public static Context getCurrentContext() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void setInForeground(boolean foreground) {
        inForeground = foreground;
    }

    public static boolean isInBackground() {
        return !inForeground;
    }

    public boolean isAppInForeground() {
        return inForeground;
    }

    private final app.download.ContentManager contentManager = new app.download.ContentManager();

    public app.download.ContentManager getContentManager() {
        return contentManager;
    }

    /** Links to videos are shared as "watch" links while the server turns this on. */
    public boolean isWatchVideoEnabled() {
        return Config.getContentBoolean("key.watch_video_enabled", false);
    }

    public boolean isYoutubeContent() {
        return Config.isYtContentRegion();
    }

    /** Forgets the stored settings, as on a fresh install. */
    public void resetState() {
        Config.putConfigs(Collections.<String, String>emptyMap(), true);
        Config.genericConfigPrefs().edit().clear().commit();
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStack.getInstance().push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            setInForeground(true);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentActivity.get() == activity) {
                setCurrentActivity(null);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            setInForeground(startedActivities > 0);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().remove(activity);
        }
    }
}
