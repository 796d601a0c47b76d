/*
 * Runs the self-upgrade checks against two local servers: the rule's server answers upgrade
 * queries with whatever JSON publish posted to it, and a MediaServer serves the APK file. The
 * background check is followed until its notification appears. The settings check is followed
 * through the AboutDialog until its result text changes. Both waits idle the main looper and sleep
 * in short steps, because the answers arrive asynchronously.
 */
package com.alvatix.premium.selfupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.alvatix.premium.dialog.MediaServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.download.AboutDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckSelfUpgradeManagerTest {
    @Rule
    public final ServerRule server = ServerRule.start();
    private MediaServer files;

    /**
     * Posts the answer the server will give for path: update set to true, plus meta holding
     * version name, version code, title and APK URL. A reply other than 200 fails the test here
     * rather than later.
     */
    private void publish(String path, int versionCode, String version, String apkUrl) throws IOException {
        String json = "{\"update\":true,\"meta\":{\"version\":\"" + version + "\",\"versionCode\":" + versionCode
            + ",\"title\":\"Faster downloads\",\"apkUrl\":\"" + apkUrl + "\"}}";
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + path).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    /**
     * A fresh MediaServer is made for each test and stopped in stopServers, so files put by one
     * test are not served to another.
     */
    @Before
    public void startServers() throws IOException {
        files = new MediaServer();
    }

    /**
     * Polls up to 300 times, 10 ms apart (about three seconds), until the result view exists and
     * no longer shows the setting_dialog_content_update text, then returns whatever it last read.
     */
    private static String checkFromAbout(AppCompatActivity activity) throws InterruptedException {
        new AboutDialog(activity, false).show();
        TextView result = null;
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = findResult();
            if (result != null && !result.getText().toString().equals(activity.getString(R.string.setting_dialog_content_update))) {
                break;
            }
            Thread.sleep(10);
        }
        return result.getText().toString();
    }

    private static TextView findResult() {
        // Reads the most recently shown dialog, so it finds the AboutDialog only while no later
        // dialog has been opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return (TextView) dialog.findViewById(R.id.ia);
    }

    @After
    public void stopServers() {
        files.stop();
    }

    @Test
    public void aBackgroundCheckDownloadsTheNewApkAndNotifies() throws Exception {
        // The build's packaged resources are served as the APK body, so the download has real
        // bytes to fetch.
        files.put("/app.apk", "application/vnd.android.package-archive", Files.readAllBytes(Paths.get("target/resources.ap_")));
        // Version code 2 is the same one the settings test below treats as newer.
        publish("v1/upgrade/self", 2, "2.0", files.url("/app.apk"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CheckSelfUpgradeManager.checkUpgradeInBackground();
        ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits up to 500 rounds of 10 ms (about five seconds) for notification 10205, idling the
        // main looper each round so posted work runs.
        for (int i = 0; i < 500 && notifications.getNotification(10205) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(notifications.getNotification(10205));
    }

    @Test
    public void settingsCheckShowsANewerVersionAndNothingForTheSameOne() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Version code 1 is expected to read as already up to date, while version code 2 below
        // reads as newer.
        publish("v1/upgrade/latest", 1, "1.0", files.url("/app.apk"));
        assertEquals(activity.getString(R.string.setting_dialog_already_new_version), checkFromAbout(activity));

        publish("v1/upgrade/latest", 2, "2.0", files.url("/app.apk"));
        // The newer version is shown as the found-new-version text, a colon, a line break and the
        // version name.
        assertEquals(activity.getString(R.string.setting_dialog_find_new_version) + ": \n2.0", checkFromAbout(activity));
        assertEquals(activity.getString(R.string.self_update_now), ((AlertDialog) ShadowDialog.getLatestDialog())
            .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The answer is cached for the upgrade prompts.
        assertNotNull(CheckSelfUpgradeManager.getAvailableUpgradeConfig());
        // The cached version matches the one just published, so the cache holds the latest answer,
        // not the first.
        assertEquals("2.0", CheckSelfUpgradeManager.getAvailableUpgradeConfig().getVersion());
    }
}
