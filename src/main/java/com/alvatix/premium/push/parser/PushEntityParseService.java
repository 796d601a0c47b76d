/*
 * Handles the intents posted with a push. createClickIntent and createDeleteIntent wrap the push's
 * target intent and campaign id in an intent to this service and mark it with an action.
 * onHandleIntent runs on the IntentService worker thread. A tap marks the campaign handled,
 * reports it and opens the target in a new task; a swipe is only reported.
 */
package com.alvatix.premium.push.parser;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alvatix.premium.NavigationManager;

import app.download.CampaignTracker;
import app.download.PushReporter;

/**
 * Receives the taps and swipes on push notifications: a tap opens the push's intent, both are
 * reported.
 */
public class PushEntityParseService extends IntentService {
    /**
     * These actions tell a tap from a swipe; an intent with any other action is ignored.
     */
    private static final String ACTION_CLICK = "phoenix.intent.action.PUSH_CLICK";
    private static final String ACTION_DELETE = "phoenix.intent.action.PUSH_DELETE";

    public PushEntityParseService() {
        super("PushEntityParseService");
    }

    public static Intent createClickIntent(Context context, Intent target, String campaignId) {
        return create(context, ACTION_CLICK, target, campaignId);
    }

    public static Intent createDeleteIntent(Context context, Intent target, String campaignId) {
        return create(context, ACTION_DELETE, target, campaignId);
    }

    private static Intent create(Context context, String action, Intent target, String campaignId) {
        return new Intent(context, PushEntityParseService.class).setAction(action)
            .putExtra("target", target).putExtra("campaign_id", campaignId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String campaignId = intent.getStringExtra("campaign_id");
        Intent target = intent.getParcelableExtra("target");
        if (ACTION_CLICK.equals(intent.getAction())) {
            // Tracking and reporting run even when the target intent is missing.
            CampaignTracker.markHandled(campaignId);
            PushReporter.report(target, campaignId, "click");
            if (target != null) {
                // NEW_TASK is needed because the activity is started from a service context.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NavigationManager.safeStartActivity(this, target);
            }
        } else if (ACTION_DELETE.equals(intent.getAction())) {
            PushReporter.report(target, campaignId, "delete");
        }
    }
}
