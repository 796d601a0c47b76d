package com.alvatix.premium.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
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
