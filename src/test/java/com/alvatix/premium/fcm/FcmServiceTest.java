/*
 * Robolectric tests drive FcmService and the credits screen against the local test server from
 * ServerRule, then check posted notifications, started activities and shared preferences. A
 * notification push is posted once per campaign, and its tap intent, replayed through
 * PushEntityParseService, opens the payload's intent. An intent push starts its activity directly.
 * A push config served by the server, fetched after a long press on the credits screen, is shown
 * and stamped in "pref.push" only while notifications are enabled. The app does this work off the
 * test thread, so each check polls with short sleeps and main looper idles before asserting.
 */
package com.alvatix.premium.fcm;

import static com.alvatix.server.ServerRule.waitFor;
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
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    @Rule
    public final ServerRule server = ServerRule.start();
    private static final String SETTINGS =
        "\"intent\":{\"actionName\":\"android.intent.action.VIEW\",\"data\":\"app://app/setting\"}";

    /**
     * Sets the three data keys the service reads, campaign_id, type and payload; the payload
     * travels as a JSON string, not a nested object.
     */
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
        // Polls at most 200 times at 10 ms, about 2 s, and idles the main looper each round so
        // posted work runs; get(0) below throws if nothing was posted.
        for (int i = 0; i < 200 && notifications.getAllNotifications().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("New videos", posted.extras.getString(Notification.EXTRA_TITLE));

        // The same campaign again is dropped.
        service.onMessageReceived(message);
        // A dropped push leaves nothing to poll for, so a fixed 300 ms wait plus an idle gives a
        // wrongly posted second notification time to show up.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.getAllNotifications().size());

        // Its tap goes through PushEntityParseService to the push's intent.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // Starting the saved contentIntent as a command on PushEntityParseService does what the
        // user's tap would do.
        Robolectric.buildService(com.alvatix.premium.push.parser.PushEntityParseService.class, tap)
            .create().startCommand(0, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The activity may start after the command returns, so this polls for up to about 2 s.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(10);
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals("app://app/setting", opened.getDataString());
    }

    /** Serves one push of that campaign and title as the server's push config. */
    private void servePush(String campaign, String title) throws Exception {
        // Posts a one-element push config array to the test server. The payload is passed through
        // JSONObject.quote because the config carries it as a JSON string, the same form as the
        // RemoteMessage data.
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "v1/push/config").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("[{\"campaign_id\":\"" + campaign + "\",\"type\":\"notification\",\"payload\":"
            + JSONObject.quote("{\"title\":\"" + title + "\"," + SETTINGS + "}") + "}]").getBytes("UTF-8"));
        // A 200 response means the config is stored before the screen asks for it.
        assertEquals(200, post.getResponseCode());
    }

    private static java.util.List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void creditsLongPressShowsTheDuePushFromTheServerAndRecordsItOnlyWhenNotificationsShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servePush("c-3", "Weekend picks");
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        // The long press on R.id.kb makes CreditsActivity fetch and show the due push.
        credits.findViewById(R.id.kb).performLongClick();
        waitFor(() -> !notifications().isEmpty());
        assertEquals("Weekend picks", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // A last_show_time within the last minute shows the display was recorded just now.
        long shown = app.getSharedPreferences("pref.push", Context.MODE_PRIVATE).getLong("last_show_time", 0);
        assertTrue(System.currentTimeMillis() - shown < 60_000);

        // With notifications blocked, the next push is taken in but not recorded as shown.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        servePush("c-4", "Monday picks");
        credits.findViewById(R.id.kb).performLongClick();
        // Waits until c-4 is in the "campaign_ids" set of "push_campaigns", that is, until the
        // push was taken in. Only after that does the missing second notification prove anything.
        waitFor(() -> app.getSharedPreferences("push_campaigns", Context.MODE_PRIVATE)
            .getStringSet("campaign_ids", Collections.emptySet()).contains("c-4"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        shown = app.getSharedPreferences("pref.push", Context.MODE_PRIVATE).getLong("last_show_time", 0);
        // Passes only if last_show_time now lies 23 or more hours back, which the stamp written
        // moments ago by the first show does not; a missing value reads as 0 and also passes.
        assertTrue(System.currentTimeMillis() - shown >= 23 * 60 * 60 * 1000L);
    }

    @Test
    public void anIntentPushStartsItsIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // An intent push's payload holds only the intent, with no title or body.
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
