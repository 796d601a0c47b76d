package app.download;

import com.alvatix.premium.log.ReportPropertyBuilder;

/** Sends screen views to analytics (a stand-in that logs). */
public class Router {
    public void report(String screenName, ReportPropertyBuilder properties) {
        AnalyticsManager.getInstance().reportScreen(screenName, properties);
    }
}
