package com.alvatix.premium.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alvatix.player_guide.PlayerGuideAdPos;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.AdjustSpeedLimit;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.wandoujia.base.config.OverridableConfig;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import app.download.AboutDialog;
import app.download.AnalyticsManager;
import app.download.DefaultPlayerDialog;
import app.download.DownloadTaskDialog;
import app.download.MusicBarHelper;
import app.download.PlayerGuideManager;
import app.download.PreferenceListDecoration;
import app.download.SettingsPrompt;
import app.download.StatsReporter;
import app.download.WindowPlayConfig;
import app.download.WindowPlayHelper;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Settings screen.
 */
public class SettingActivity extends BaseSwipeBackPreferenceActivity {
    public static String FAQ_URL = "http://www.videoapp.example/faq";

    private Subscription busSubscription;
    private Fragment preferenceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any bus event with id 1047 closes this screen with no exit animation. The subscription
        // stays active until onDestroy.
        busSubscription = RxBus.getInstance().filter(1047).subscribe(new Action1<RxBus.Event>() {
            @Override
            public void call(RxBus.Event event) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // After recreation the FragmentManager has already restored the fragment under its
        // class-name tag. Reusing it avoids stacking a second copy over the content view.
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(PreferenceFragment.class.getSimpleName());
        if (f instanceof PreferenceFragment) {
            preferenceFragment = f;
        } else {
            preferenceFragment = new PreferenceFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(android.R.id.content, preferenceFragment, PreferenceFragment.class.getSimpleName());
            // commitNow attaches the fragment before onCreate returns, so preferenceFragment is
            // live when the first focus callbacks arrive.
            ft.commitNow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.setting_label);
        }

        // Returning true keeps the menu shown even if super returned false.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().reportScreen("/setting", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, but the item still goes to super, and super's result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The foreground flag and current activity are cleared here and set again in onResume.
        // Keep the pair symmetric so the application never points at a paused screen.
        PhoenixApplication.setInForeground(false);
        PhoenixApplication.setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PhoenixApplication.setInForeground(true);
        PhoenixApplication.setCurrentActivity(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Summaries are refreshed whenever the window regains focus, for example after a dialog or
        // ChooseDownloadPathActivity closes. The fragment takes this through WindowFocusListener.
        if (preferenceFragment instanceof WindowFocusListener) {
            ((WindowFocusListener) preferenceFragment).onWindowFocus(hasFocus);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super means a late bus event cannot call finish on a destroyed
        // screen. Clearing the field makes a repeated call harmless.
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
        super.onDestroy();
    }

    public interface WindowFocusListener {
        void onWindowFocus(boolean hasFocus);
    }

    /**
     * Builds the settings list and reacts to clicks by preference key. Values are pulled in again
     * on every focus gain.
     */
    public static class PreferenceFragment extends PreferenceFragmentCompat implements SettingActivity.WindowFocusListener {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView recyclerView = getListView();
            recyclerView.setBackgroundResource(R.color.background_block_normal_color);
            recyclerView.addItemDecoration(new PreferenceListDecoration(getContext()).enable(true));
            // The stock divider is cleared; PreferenceListDecoration is passed to the list just
            // above.
            setDivider(null);

            recyclerView.setFocusable(false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The prompt needs an attached activity, which exists by onActivityCreated. It appears
            // only when shouldShow allows.
            if (SettingsPrompt.shouldShow()) {
                SettingsPrompt.show(getActivity());
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(com.mobiu.downloader.R.xml.e);

            // This hide runs once at creation. The hide helpers inside refreshAllSummaries run
            // again on every focus gain.
            hideDefaultPlayerIfNeeded();

            refreshAllSummaries();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            FragmentActivity activity = getActivity();
            // Clicks arriving while the activity is detached or not valid get only the default
            // handling: no dialogs or navigation.
            if (activity == null || !SystemUtil.isActivityValid(activity)) {
                return super.onPreferenceTreeClick(preference);
            }
            String key = preference.getKey();
            if (key != null) {
                // checked stays false unless the clicked entry is a CheckBoxPreference, and only
                // the toggle keys below read it.
                boolean checked = false;

                if (preference instanceof CheckBoxPreference) {
                    CheckBoxPreference cbp = (CheckBoxPreference) preference;
                    checked = cbp.isChecked();
                }

                // Keys must match those in the preference XML. An unmatched key does nothing here
                // beyond the call to super.
                if (key.equals("setting_about")) {
                    new AboutDialog(activity, false).show();
                    reportAboutClick();
                } else if (key.equals("setting_user_info")) {
                    com.alvatix.premium.dialog.layout.UserInfoEditDialogLayoutImpl.show(activity);
                } else if (key.equals("setting_download_path")) {
                    ChooseDownloadPathActivity.start(activity, Config.getRootDir());
                } else if (key.equals("setting_max_download_task")) {
                    new DownloadTaskDialog(activity).show();

                } else if (key.equals("setting_default_player")) {
                    new DefaultPlayerDialog(activity).show();
                } else if (key.equals("setting_speed_limit")) {
                    new AdjustSpeedLimit(activity).show();
                } else if (key.equals("setting_content")) {
                    NavigationManager.safeStartActivity(activity, new Intent(activity, ContentSettingActivity.class));
                } else if (key.equals("setting_enable_multi_thread_download")) {
                    MusicBarHelper.setMultiThreadDownloadEnabled(checked);
                } else if (key.equals("setting_enable_wifi_only")) {
                    MusicBarHelper.setWifiOnlyEnabled(checked);
                } else if (key.equals("setting_terms")) {
                    // The terms page opens in an external viewer. With no app to handle the
                    // intent, a toast is shown instead of letting the exception escape.
                    try {
                        Intent webViewIntent = new Intent(Intent.ACTION_VIEW);
                        webViewIntent.setData(Uri.parse(OverridableConfig.TERMS_URL));
                        startActivity(webViewIntent);
                    } catch (ActivityNotFoundException e) {
                        showNoBrowserToast();
                        e.printStackTrace();
                    }
                } else if (key.equals("setting_enable_push")) {
                    NavigationManager.openNotificationSettings(activity);
                } else if (key.equals("setting_credits")) {
                    NavigationManager.openCredits(activity);
                } else if (key.equals("setting_enable_clipmonitor")) {
                    MusicBarHelper.setClipMonitorEnabled(checked);
                } else if (key.equals("setting_enable_window_play")) {
                    MusicBarHelper.setWindowPlayEnabled(checked, activity);
                } else if (key.equals("setting_enable_optimize_search_result")) {
                    MusicBarHelper.setOptimizeSearchResultEnabled(checked);
                } else if (key.equals("setting_experiments_music_locker")) {
                    Config.setLockerMusicPlayerEnabled(checked);

                    // Only unchecking is reported; checking sends no event.
                    if (!checked) {
                        AnalyticsManager.getInstance().report(new ReportPropertyBuilder()
                                .setEventName("Click")
                                .setAction("locker_music_player_setting_uncheck"));
                    }
                } else if (key.equals("setting_experiments_quiz_auto_launch")) {
                    Config.setQuizAutoLaunchEnabled(checked);

                    if (!checked) {
                        AnalyticsManager.getInstance().report(new ReportPropertyBuilder()
                                .setEventName("Click")
                                .setAction("quiz_auto_launch_uncheck"));
                    }
                } else if (key.equals("setting_show_music_play_back_bar")) {
                    MusicBarHelper.setShowMusicPlayBackBar(checked);
                } else if (key.equals("setting_clean_cache")) {
                    NavigationManager.openCleanSettings(activity);
                    StatsReporter.trackEvent("enter_clean_up_from_setting");
                } else if (key.equals("setting_night_mode")) {
                    NavigationManager.openNightModeSettings(activity);
                }
            }
            // Every click, handled above or not, is passed to super, and its result is returned.
            return super.onPreferenceTreeClick(preference);
        }

        private void reportAboutClick() {
            new ReportPropertyBuilder()
                    .setEventName("Click")
                    .setAction("click_about")
                    .reportEvent();
        }

        /**
         * Runs at creation and on each focus gain. Each helper checks findPreference for null,
         * since keys can be absent or already taken out of their group.
         */
        public void refreshAllSummaries() {
            updateContentSummary();

            syncWindowPlayCheck();

            updateDownloadPathSummary();
            updateDownloadTaskSummary();
            updateSpeedLimitSummary();
            updateDefaultPlayerSummary();
            hideQuizAutoLaunchIfNeeded();
            syncMusicPlayBackBarCheck();
            emptyHook();
            hideNightModeIfNeeded();
            updateWindowPlaySummary();
        }

        private void hideNightModeIfNeeded() {
            PreferenceGroup group = (PreferenceGroup) findPreference("general_setting");
            Preference preference = findPreference("setting_night_mode");

            // The night mode entry is kept only while Config reports night mode as available. A
            // missing group or entry skips the step.
            if (group != null && preference != null && !Config.isNightModeAvailable()) {
                group.removePreference(preference);
                return;
            }
        }

        private void syncMusicPlayBackBarCheck() {
            Preference preference = findPreference("setting_show_music_play_back_bar");
            if (preference instanceof CheckBoxPreference) {
                boolean checked = MusicBarHelper.isShowMusicPlayBackBar();
                ((CheckBoxPreference) preference).setChecked(checked);
            }
        }

        private void updateContentSummary() {
            Preference preference = findPreference("setting_content");
            // getActivity is null before attach and after detach; the summary is left unchanged
            // then.
            if (preference != null && getActivity() != null) {
                preference.setSummary(getContentSummaryText());
            }
        }

        private void updateWindowPlaySummary() {
            Preference windowPlaySwitch = findPreference("setting_enable_window_play");
            if (windowPlaySwitch != null && getActivity() != null) {
                windowPlaySwitch.setSummary(WindowPlayHelper.getSummary(getActivity()));
            }
        }

        /**
         * Returns null when detached. Callers check the activity first, so they never use the
         * null.
         */
        private String getContentSummaryText() {
            Activity activity = getActivity();
            if (activity != null) {
                if (PhoenixApplication.getInstance().isYoutubeContent()) {
                    return activity.getString(R.string.content_settings_youtube_value);
                }

                return activity.getString(R.string.content_settings_locale_value);
            }

            return null;
        }

        private void syncWindowPlayCheck() {
            Preference windowPlaySwitch = findPreference("setting_enable_window_play");
            if (windowPlaySwitch != null) {
                boolean windowPlaySwitchChecked = WindowPlayConfig.isWindowPlayEnabled();

                if (windowPlaySwitch instanceof CheckBoxPreference) {
                    ((CheckBoxPreference) windowPlaySwitch).setChecked(windowPlaySwitchChecked);
                }
            }
        }

        private void hideDefaultPlayerIfNeeded() {
            PreferenceGroup group = (PreferenceGroup) findPreference("general_setting");
            if (group == null) {
                return;
            }

            // The default player entry is hidden when a player guide exists for either the video
            // or the audio choose-player position.
            if (PlayerGuideManager.hasGuide(PlayerGuideAdPos.CHOOSE_PLAYER_VIDEO)
                    || PlayerGuideManager.hasGuide(PlayerGuideAdPos.CHOOSE_PLAYER_AUDIO)) {
                group.removePreference(findPreference("setting_default_player"));
            }
        }

        private void updateDefaultPlayerSummary() {
            Preference preference = findPreference("setting_default_player");
            FragmentActivity activity = getActivity();
            if (preference != null && activity != null) {
                // Two lines joined by a newline: the summary for false first, then the one for
                // true.
                String summary = DefaultPlayerDialog.getPlayerSummary(activity, false)
                        + "\n" + DefaultPlayerDialog.getPlayerSummary(activity, true);
                preference.setSummary(summary);
            }
        }

        private void updateDownloadTaskSummary() {
            Preference preference = findPreference("setting_max_download_task");
            Activity activity = getActivity();
            if (preference != null && activity != null) {
                // Each count is passed twice: once to pick the plural form and once as the format
                // argument. With 3 Wi-Fi and 1 cellular threads this gives two lines, the first
                // using the form for 3 and the second the form for 1.
                preference.setSummary(activity.getResources().getQuantityString(R.plurals.setting_download_task_summary_wifi, Config.getWifiDownloadThread(), Config.getWifiDownloadThread()) + "\n" + activity.getResources().getQuantityString(R.plurals.setting_download_task_summary_cellular, Config.getDataDownloadThread(), Config.getDataDownloadThread()));
            }
        }

        private void updateSpeedLimitSummary() {
            Preference preference = findPreference("setting_speed_limit");
            Activity activity = getActivity();
            if (preference != null && activity != null) {
                String limitSpeedValue = AdjustSpeedLimit.getSpeedLimitText(activity);
                // Text comes from the setting_speed_limit format, filled with the speed_limit
                // label and the current limit text.
                preference.setTitle(activity.getString(R.string.setting_speed_limit, activity.getString(R.string.speed_limit), limitSpeedValue));
            }
        }

        private void updateDownloadPathSummary() {
            Preference preference = findPreference("setting_download_path");
            if (preference != null) {
                preference.setSummary(Config.getRootDir());
            }
        }

        private void hideQuizAutoLaunchIfNeeded() {
            if (getActivity() == null) {
                return;
            }
            // Remove quiz auto launch
            PreferenceGroup experimentalFeatures = (PreferenceGroup) findPreference("setting_category_experimental_features");
            Preference quizAutoLaunch = findPreference("setting_experiments_quiz_auto_launch");
            // Runs on every refresh, so the quiz entry is taken out whenever both it and its
            // category are still found.
            if (experimentalFeatures != null && quizAutoLaunch != null) {
                experimentalFeatures.removePreference(quizAutoLaunch);
            }
        }

        private void emptyHook() {

        }

        @Override
        public void onWindowFocus(boolean hasFocus) {
            // Only gaining focus triggers a refresh; losing it does nothing.
            if (hasFocus) {
                refreshAllSummaries();
            }
        }
    }

    public static void showNoBrowserToast() {
        // The application context lets the toast be shown without an attached activity.
        Toast.makeText(PhoenixApplication.getAppContext(), R.string.no_browser, Toast.LENGTH_SHORT).show();
    }

}
