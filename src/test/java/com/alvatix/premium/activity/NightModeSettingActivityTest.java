/*
 * Drives the night mode settings screen. Schedule times stored in NightModeConfig appear in
 * 12-hour form. The switch turns night mode on, so a SettingActivity built afterwards takes the
 * night theme colours. The two checkboxes move between the manual schedule and automatic mode.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvatix.premium.configs.Config;
import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.download.NightModeConfig;
import app.download.NightModeDelegate;

@RunWith(RobolectricTestRunner.class)
public class NightModeSettingActivityTest {

    @Test
    public void switchTurnsNightModeOnAndTheScheduleApplies() {
        // Sets 13:05 to 0:30, a window that crosses midnight. Hour 0 must show as "12:30 AM" and
        // hour 13 as "1:05 PM".
        NightModeConfig.instance.setTurnOnHour(13);
        NightModeConfig.instance.setTurnOnMinute(5);
        NightModeConfig.instance.setTurnOffHour(0);
        NightModeConfig.instance.setTurnOffMinute(30);
        NightModeSettingActivity activity = Robolectric.buildActivity(NightModeSettingActivity.class).setup().get();
        assertEquals("1:05 PM", ((TextView) activity.findViewById(R.id.m7)).getText().toString());
        assertEquals("12:30 AM", ((TextView) activity.findViewById(R.id.m9)).getText().toString());

        ((SwitchCompat) activity.findViewById(R.id.lz)).setChecked(true);
        // Both the Config flag and AppCompat's default night mode are read without idling the
        // looper, so setChecked must update them directly.
        assertTrue(Config.isNightModeEnabled());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A screen opened now takes the night theme and the night colours of its list.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The theme's colorBackground and the preference list's background are separate values,
        // and each is asserted on the newly built activity.
        TypedArray theme = settings.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        assertEquals(0xFF303030, theme.getColor(0, 0));
        assertEquals(0xFF212121, ((ColorDrawable) ((SettingActivity.PreferenceFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(SettingActivity.PreferenceFragment.class.getSimpleName())).getListView().getBackground()).getColor());

        // The manual schedule keeps night mode to its hours: 13:05 to 0:30.
        ((CheckBox) activity.findViewById(R.id.m5)).setChecked(true);
        assertTrue(NightModeConfig.instance.isManualSchedule());
        // Arguments are minutes of the day. 23*60 = 1380 lies after 13:05 (785), so it is inside
        // the window. 9*60 = 540 lies after 0:30 (30) and before 785, so it is outside.
        assertTrue(NightModeConfig.instance.isInSchedule(23 * 60));
        assertFalse(NightModeConfig.instance.isInSchedule(9 * 60));
        ((CheckBox) activity.findViewById(R.id.m2)).setChecked(true);
        assertFalse(NightModeConfig.instance.isManualSchedule());
        // After m2 turns the manual schedule off, apply is called directly and the default mode
        // must become MODE_NIGHT_AUTO.
        NightModeDelegate.apply();
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO, AppCompatDelegate.getDefaultNightMode());
    }
}
