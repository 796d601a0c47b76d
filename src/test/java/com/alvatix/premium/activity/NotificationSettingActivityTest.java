/*
 * Unchecks the general channel box on the notification settings screen and expects MusicBarHelper
 * to report pushes off. A freshly built screen must show that box unchecked while the
 * high-priority box stays checked, so each box is stored on its own.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.mobiu.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.MusicBarHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Test
    public void uncheckingAChannelTurnsItsPushesOff() {
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        CheckBox general = (CheckBox) activity.findViewById(R.id.cbx_general_channel);
        assertTrue(general.isChecked());
        // performClick is used rather than setChecked, so the box's click handling is what saves
        // the change.
        general.performClick();
        assertFalse(MusicBarHelper.isPushEnabled(RuntimeEnvironment.getApplication()));

        activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertFalse(((CheckBox) activity.findViewById(R.id.cbx_general_channel)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbx_high_priority_channel)).isChecked());
    }
}
