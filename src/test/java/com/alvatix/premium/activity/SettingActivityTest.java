/*
 * Checks the main settings screen. NavigationManager.openSettings resolves to SettingActivity, and
 * the playback bar checkbox writes where MusicBarHelper reads. Summaries show the values held in
 * Config, and two entries start their own activities. open builds a new activity each time and
 * returns its fragment, which is how the tests check that stored values are read back.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.MusicBarHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Builds SettingActivity from an ACTION_VIEW intent on the setting URI. It returns the
     * fragment registered under its simple class name as the tag.
     */
    private SettingActivity.PreferenceFragment open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("app://app/setting"))).setup().get();
        return (SettingActivity.PreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingActivity.PreferenceFragment.class.getSimpleName());
    }

    @Test
    public void opensFromHomeAndTogglesAreStoredWhereTheAppReadsThem() {
        Application app = RuntimeEnvironment.getApplication();
        // Any running activity can serve as the context for openSettings; the notification screen
        // is used here.
        NotificationSettingActivity home = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        NavigationManager.openSettings(home);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        // The started intent is resolved through the package manager instead of reading its
        // component, so an implicit intent passes too.
        assertEquals(SettingActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);

        SettingActivity.PreferenceFragment fragment = open();
        CheckBoxPreference bar = (CheckBoxPreference) fragment.findPreference("setting_show_music_play_back_bar");
        assertTrue(bar.isChecked());
        // The box starts checked; one click must leave MusicBarHelper reporting the bar hidden.
        bar.performClick();
        assertFalse(MusicBarHelper.isShowMusicPlayBackBar());

        // Left and opened again, the screen shows the stored value.
        assertFalse(((CheckBoxPreference) open().findPreference("setting_show_music_play_back_bar")).isChecked());
    }

    @Test
    public void summariesShowTheStoredValuesAndEntriesOpenTheirScreens() {
        // With 3 on Wi-Fi and 1 on data, the summary must begin "3 downloads at once on Wi-Fi" and
        // then, after a line break, the singular "1 download".
        Config.setWifiDownloadThread(3);
        Config.setDataDownloadThread(1);
        SettingActivity.PreferenceFragment fragment = open();
        Preference tasks = fragment.findPreference("setting_max_download_task");
        assertTrue(tasks.getSummary().toString().startsWith("3 downloads at once on Wi-Fi\n1 download"));
        // The download path entry's summary must equal Config's root folder.
        assertEquals(Config.getRootDir(), fragment.findPreference("setting_download_path").getSummary());

        Application app = RuntimeEnvironment.getApplication();
        fragment.findPreference("setting_clean_cache").performClick();
        // The looper is idled after the clean-cache click, so any start it posts to the main
        // thread has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CleanSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        fragment.findPreference("setting_content").performClick();
        assertEquals(ContentSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
