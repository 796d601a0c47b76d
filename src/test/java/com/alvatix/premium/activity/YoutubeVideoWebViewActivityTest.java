/*
 * Covers two ways the home screen closes itself. Started with the intent from
 * NavigationManager.exitApp, it finishes during create. When storage permission is refused, it
 * finishes on the permission result.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoWebViewActivityTest {

    @Test
    public void exitAppClosesTheHome() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, finishing here comes from the exit intent alone and not
        // from the permission path of the next test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationManager.exitApp();
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(Config.webViewActivityClass.getName(), exit.getComponent().getClassName());

        ActivityController<YoutubeVideoWebViewActivity> controller =
                Robolectric.buildActivity(YoutubeVideoWebViewActivity.class, exit).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void refusingStorageClosesTheHome() {
        // A bare ACTION_MAIN intent with the permission not granted, so the home must ask for it
        // after setup and an idle.
        Intent main = new Intent(Intent.ACTION_MAIN);
        ActivityController<YoutubeVideoWebViewActivity> controller =
                Robolectric.buildActivity(YoutubeVideoWebViewActivity.class, main).setup();
        YoutubeVideoWebViewActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Asking alone must not close the screen.
        assertFalse(home.isFinishing());

        // The result is delivered directly with the request's own code and a denial, and the
        // screen must then finish.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
        controller.pause().stop().destroy();
    }
}
