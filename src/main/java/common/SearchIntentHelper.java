package common;

import android.content.Intent;

import com.alvatix.premium.log.ReportPropertyBuilder;

import app.download.AnalyticsManager;
import app.download.ReportProperty;

/**
 * Reports the searches that a user leaves to go back to the hot queries.
 */
public final class SearchIntentHelper {

    private SearchIntentHelper() {
    }

    public static void onLeaveSearch(Intent intent) {
        ReportProperty property = new ReportPropertyBuilder();
        property.setEventName("Search").setAction("leave_search")
            .setProperty("query", intent.getStringExtra("phoenix.intent.extra.SEARCH_QUERY"));
        AnalyticsManager.getInstance().report(property);
    }
}
