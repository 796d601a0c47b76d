package com.alvatix.premium.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.log.LaunchLogger;
import com.mobiu.downloader.R;

import app.download.TabContainer;
import app.download.TabManager;
import app.download.WebTab;

/**
 * The home browser (Config.webViewActivityClass): its tabs' pages, opened from the launcher (the
 * start page), from links (VIEW http/https) and from the app's own screens.
 */
public class YoutubeVideoWebViewActivity extends VideoWebViewActivity implements TabContainer {

    private static final String ACTION_EXIT = "phoenix.intent.action.EXIT_FOR_CRACK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PhoenixApplication.requestTracker.markStart(LaunchLogger.STAGE_ACTIVITY_ON_CREATE);
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        TabManager.INSTANCE.setTabContainer(this);
        openTab(getIntent());
        // Night mode's tip (in a dark room) and its delayed hint.
        getLifecycle().addObserver(new com.alvatix.premium.nightmode.observer.LightSensorObserver(this,
                (android.hardware.SensorManager) getSystemService(SENSOR_SERVICE)));
        getLifecycle().addObserver(new com.alvatix.premium.nightmode.observer.NightModeHintDialogObserver(this));
        // The start-up pop from the server's online config "home_pop" (fetched for the next start).
        app.download.ApiClient.getInstance().fetch("home_pop", new app.download.ApiClient.Request("v1/home/pop"));
        com.alvatix.premium.dialog.home_pop.HomePopInfo homePop = new com.google.gson.Gson().fromJson(
                com.alvatix.premium.configs.Config.getOnlineConfig("home_pop"),
                com.alvatix.premium.dialog.home_pop.HomePopInfo.class);
        if (homePop != null) {
            com.alvatix.premium.dialog.coordinator.PopCoordinator.getInstance(this).addPopElement(
                    new com.alvatix.premium.dialog.coordinator.element.HomePopElement(homePop));
        }
        // The content settings from the server's online config "content_config" (fetched for the next start).
        app.download.ApiClient.getInstance().fetch("content_config", new app.download.ApiClient.Request("v1/content/config"));
        com.alvatix.premium.configs.Config.putContentConfigs(com.alvatix.premium.configs.Config.getOnlineConfig("content_config"));
        // The upgrade check on each resume, and the pop for an upgrade that is downloaded already.
        com.alvatix.premium.dialog.coordinator.PopCoordinator.getInstance(this).addPopElement(
                new com.alvatix.premium.dialog.coordinator.element.UpgradePopElement());
        Config.setFirstLaunch(false);
        PhoenixApplication.requestTracker.markEnd(LaunchLogger.STAGE_ACTIVITY_ON_CREATE);
    }

    @Override
    protected void onStart() {
        PhoenixApplication.requestTracker.markStart(LaunchLogger.STAGE_ACTIVITY_ON_START);
        super.onStart();
        PhoenixApplication.requestTracker.markEnd(LaunchLogger.STAGE_ACTIVITY_ON_START);
    }

    @Override
    protected void onResume() {
        PhoenixApplication.requestTracker.markStart(LaunchLogger.STAGE_ACTIVITY_ON_RESUME);
        super.onResume();
        PhoenixApplication.requestTracker.markEnd(LaunchLogger.STAGE_ACTIVITY_ON_RESUME);
    }

    @Override
    protected void onSwipeBackSetup() {
        // the home is not swiped away
    }

    @Override
    protected void onContentReady() {
        // no up arrow on the home
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!isFinishing() && isIntentValid(intent)) {
            openTab(intent);
        }
    }

    private void openTab(Intent intent) {
        // The home tab's request lasts until its page has finished (VideoWebViewFragment).
        PhoenixApplication.requestTracker.markStart(LaunchLogger.STAGE_HOME_TAB_REQUEST);
        // A link opened in a task of its own (NavigationManager.openUrlInBrowser) leaves the home
        // behind it when closed.
        needsHomeNavigation = Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getBooleanExtra("finish_on_back_pressed", false);
        TabManager.INSTANCE.openFromIntent(intent.getDataString(), intent);
    }

    /**
     * The launcher's MAIN, links, and the tab actions open a page; the exit action closes the
     * home.
     */
    @Override
    protected boolean isIntentValid(Intent intent) {
        String action = intent.getAction();
        if (ACTION_EXIT.equals(action)) {
            finish();
            return false;
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            return !TextUtils.isEmpty(intent.getDataString());
        }
        return Intent.ACTION_MAIN.equals(action) || TabManager.INTENT_ACTION_NEW_TAB.equals(action)
                || "alvatix.intent.action.OPEN_WEBVIEW".equals(action);
    }

    @Override
    public void onBackPressed() {
        WebTab tab = TabManager.INSTANCE.getCurrentTab();
        if (tab != null && tab.getFragment() != null && tab.getFragment().isVisible()
                && tab.getFragment().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** A tab's page changed: the Tabs screen redraws its cells (a new tab has its address only now). */
    @Override
    public void onUrlChanged(String url) {
        if (TabManager.INSTANCE.getCurrentTab() != null) {
            TabManager.INSTANCE.notifyTabChanged(TabManager.INSTANCE.getCurrentTab());
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public void setIncognitoMode(boolean incognitoMode) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                    incognitoMode ? R.color.home_toolbar_incognito : R.color.home_toolbar)));
        }
    }

    @Override
    protected void onDestroy() {
        TabManager.INSTANCE.release();
        super.onDestroy();
    }
}
