/*
 * Sends "Push" analytics events through ReportPropertyBuilder, with the event as the action and
 * the campaign id as a property.
 */
package app.download;

import android.content.Intent;

import com.alvatix.premium.log.ReportPropertyBuilder;

/**
 * Reports what happened to a push (arrive, show, click, ...).
 */
public final class PushReporter {

    private PushReporter() {
    }

    public static void report(String campaignId, String event) {
        new ReportPropertyBuilder().setEventName("Push").setAction(event)
            .setProperty("campaign_id", campaignId).reportEvent();
    }

    /**
     * Also records the intent's "push_type" extra; a null intent gives a null push_type instead of
     * failing.
     */
    public static void report(Intent intent, String campaignId, String event) {
        new ReportPropertyBuilder().setEventName("Push").setAction(event)
            .setProperty("campaign_id", campaignId)
            .setProperty("push_type", intent == null ? null : intent.getStringExtra("push_type"))
            .reportEvent();
    }
}
