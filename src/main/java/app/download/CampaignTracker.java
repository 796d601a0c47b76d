package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers push campaigns: the ones received (kept in preferences, so a repeated campaign is
 * dropped) and the ones the user has already opened in this run.
 */
public class CampaignTracker {
    private static final String KEY = "campaign_ids";
    private static final Set<String> HANDLED = Collections.synchronizedSet(new HashSet<String>());
    private static CampaignTracker instance;
    public static synchronized CampaignTracker getInstance(Context context) {
        if (instance == null) {
            instance = new CampaignTracker();
        }
        return instance;
    }

    public static boolean isHandled(String campaignId) {
        return campaignId != null && HANDLED.contains(campaignId);
    }

    public static void markHandled(String campaignId) {
        if (campaignId != null) {
            HANDLED.add(campaignId);
        }
    }

    /** Records campaignId; false when it was recorded before. A push without an id always passes. */
    public synchronized boolean tryRecord(String campaignId) {
        if (TextUtils.isEmpty(campaignId)) {
            return true;
        }
        SharedPreferences prefs = PhoenixApplication.getAppContext().getSharedPreferences("push_campaigns", Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<String>(prefs.getStringSet(KEY, Collections.<String>emptySet()));
        if (!ids.add(campaignId)) {
            return false;
        }
        prefs.edit().putStringSet(KEY, ids).apply();
        return true;
    }
}
