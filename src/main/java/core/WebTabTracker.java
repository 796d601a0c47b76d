/*
 * Sends one click event to the analytics manager for each tab switcher action. Every event carries
 * the action name and a position_source property, and for closing all tabs that source is always
 * from_tabs_manage.
 */
package core;

import app.download.AnalyticsManager;
import com.alvatix.premium.log.ReportPropertyBuilder;

/**
 * Reports the tab switcher's actions.
 */
public final class WebTabTracker {
  private WebTabTracker() {}

  public static void trackNewTab(String from) {
    report("new_tab", from);
  }

  public static void trackNewIncognitoTab(String from) {
    report("new_incognito_tab", from);
  }

  public static void trackCloseAllTabs() {
    report("close_all_tabs", "from_tabs_manage");
  }

  private static void report(String action, String from) {
    AnalyticsManager.getInstance().report(new ReportPropertyBuilder()
        .setEventName("Click")
        .setAction(action)
        .setProperty("position_source", from));
  }
}
