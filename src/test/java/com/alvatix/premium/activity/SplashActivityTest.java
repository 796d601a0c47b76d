/*
 * Follows a cold start. With storage permission granted, the splash built from the launcher intent
 * records the first launch time, starts the activity named by Config.webViewActivityClass and
 * finishes. The home screen built from that intent then loads Config.sitePageUrl in its web view
 * and clears the first-launch flag.
 */
package com.alvatix.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alvatix.premium.configs.Config;

import com.alvatix.server.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void preloadsThenOpensTheHomeOnItsStartPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The home screen asks for this permission when it is missing (see
        // YoutubeVideoWebViewActivityTest), so it is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        Intent next = null;
        // Polls at most 500 rounds, each idling the main looper and sleeping 10 ms, about 5 s in
        // all. It stops at the first started activity.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }

        assertTrue("preload kept the first launch time", Config.getFirstLaunchAppTime() > 0);
        assertNotNull("the splash started the home", next);
        assertTrue(splash.isFinishing());
        assertEquals(Config.webViewActivityClass.getName(), next.getComponent().getClassName());

        ActivityController<YoutubeVideoWebViewActivity> controller =
                Robolectric.buildActivity(YoutubeVideoWebViewActivity.class, next).setup();
        YoutubeVideoWebViewActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // ServerRule.findWebView searches the home's view tree, and the shadow records the last
        // URL the web view loaded.
        WebView webView = ServerRule.findWebView(home.getWindow().getDecorView());
        assertNotNull(webView);
        assertEquals(Config.sitePageUrl, shadowOf(webView).getLastLoadedUrl());
        // The first-launch flag is checked only after the home has been set up and idled.
        assertFalse("the first launch is done once the home has started", Config.isFirstLaunch());
        controller.pause().stop().destroy();
    }

}
