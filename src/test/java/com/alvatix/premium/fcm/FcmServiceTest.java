package com.alvatix.premium.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alvatix.premium.activity.CreditsActivity;
import com.alvatix.server.ServerRule;
import com.google.firebase.messaging.RemoteMessage;
import com.mobiu.downloader.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    @Rule
    public final ServerRule server = ServerRule.start();
    private static final String SETTINGS =
        "\"intent\":{\"actionName\":\"android.intent.action.VIEW\",\"data\":\"app://app/setting\"}";

    private static RemoteMessage push(String campaign, String type, String payload) {
        return new RemoteMessage.Builder("app@fcm.example")
            .addData("campaign_id", campaign).addData("type", type).addData("payload", payload).build();
    }

    @Test
    public void aNotificationPushIsPostedOnceAndItsTapLeadsToItsIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        RemoteMessage message = push("c-1", "notification", "{\"title\":\"New videos\",\"body\":\"Today's picks\"," + SETTINGS + "}");
        service.onMessageReceived(message);
        ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 200 && notifications.getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("New videos", posted.extras.getString(Notification.EXTRA_TITLE));

        // The same campaign again is dropped.
        service.onMessageReceived(message);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.getAllNotifications().size());

        // Its tap goes through PushEntityParseService to the push's intent.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        Robolectric.buildService(com.alvatix.premium.push.parser.PushEntityParseService.class, tap)
            .create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(10);
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals("app://app/setting", opened.getDataString());
    }

    @Test
    public void creditsLongPressShowsTheDuePushFromTheServerAndRecordsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "v1/push/config").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("[{\"campaign_id\":\"c-3\",\"type\":\"notification\",\"payload\":"
            + JSONObject.quote("{\"title\":\"Weekend picks\"," + SETTINGS + "}") + "}]").getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());

        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        credits.findViewById(R.id.kb).performLongClick();
        ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 300 && notifications.getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Weekend picks", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        long shown = app.getSharedPreferences("pref.push", Context.MODE_PRIVATE).getLong("last_show_time", 0);
        assertTrue(System.currentTimeMillis() - shown < 60_000);
    }

    @Test
    public void anIntentPushStartsItsIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        service.onMessageReceived(push("c-2", "intent", "{" + SETTINGS + "}"));
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("app://app/setting", started.getDataString());
    }
}
