/*
 * Robolectric test of the profile edit path from settings. It opens SettingActivity with a view
 * intent and clicks the setting_user_info preference. It picks a gender in the list opened from w4
 * and confirms the date dialog opened from w3 unchanged. It then clicks w5 and waits until the
 * server's account holds the gender and the dialog has closed, before comparing the server record
 * and the session's UserInfo with the picked values.
 */
package com.alvatix.premium.dialog.layout;

import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alvatix.premium.activity.SettingActivity;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import app.download.AccountManager;
import app.download.DateFormatUtils;
import app.download.Injector;

/** From the settings, the profile dialog sends the picked age and gender to the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditDialogLayoutImplTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePickedAgeAndGenderReachTheServerAndTheSession() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("app://app/setting"))).setup().get();
        // The preference fragment is found by its simple class name, which must be the tag the
        // activity uses when adding it.
        SettingActivity.PreferenceFragment settings = (SettingActivity.PreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingActivity.PreferenceFragment.class.getSimpleName());
        settings.findPreference("setting_user_info").performClick();
        idle();
        final Dialog profile = ShadowDialog.getLatestDialog();
        // w5 starts disabled, before any value is picked.
        assertFalse(profile.findViewById(R.id.w5).isEnabled());

        profile.findViewById(R.id.w4).performClick();
        idle();
        RecyclerView genders = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        genders.measure(0, 0);
        genders.layout(0, 0, 600, 600);
        // Row 1 is tapped; the assertions below expect it to be stored as gender 2.
        genders.getChildAt(1).performClick();
        idle();

        profile.findViewById(R.id.w3).performClick();
        idle();
        // OK is pressed with the date untouched, so the saved age is the dialog's default, which
        // the asserts take to be 2000-01-01 12:00:00.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();

        profile.findViewById(R.id.w5).performClick();
        // profile is declared final because the anonymous Callable captures it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.account().has("gender") && !profile.isShowing();
            }
        });
        long birth = DateFormatUtils.parseDate("2000-01-01 12:00:00");
        assertEquals("2", server.account().get("gender").getAsString());
        assertEquals(String.valueOf(birth), server.account().get("age").getAsString());
        AccountManager.UserInfo session = Injector.getComponent(activity).get(AccountManager.class).getUserInfo();
        assertEquals(server.account().get("userId").getAsString(), session.getUserId());
        assertEquals(2, session.getGender());
        assertEquals(birth, session.getAge());
    }
}
