/*
 * Robolectric test that adds UpgradePopElement to a coordinator and checks through Config that it
 * records the installed version code and a positive install time without showing a pop. It then
 * checks that a second element on a new activity leaves a recorded time of 7 untouched.
 */
package com.alvatix.premium.dialog.coordinator.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.coordinator.PopCoordinator;
import com.alvatix.server.ServerRule;
import com.wandoujia.base.utils.SystemUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.download.IPopCoordinator;

/** The upgrade pop records the installed version once, and stays quiet with nothing downloaded. */
@RunWith(RobolectricTestRunner.class)
public class UpgradePopElementTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void recordsTheInstalledVersionAndDoesNotPopWithoutADownload() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IPopCoordinator coordinator = PopCoordinator.getInstance(activity);
        coordinator.addPopElement(new UpgradePopElement());

        assertEquals(SystemUtil.getVersionCode(activity), Config.getLastApkInstallVersion());
        assertTrue(Config.getLastApkInstallTime() > 0);
        assertFalse(coordinator.isPopShowing());

        // Not the first launch and the same version: the first record stays.
        Config.setFirstLaunch(false);
        // 7 is a marker: if the element recorded again, the time would no longer be 7.
        Config.setLastApkInstallTime(7);
        PopCoordinator.getInstance(Robolectric.buildActivity(FragmentActivity.class).setup().get())
                .addPopElement(new UpgradePopElement());
        assertEquals(7, Config.getLastApkInstallTime());
    }
}
