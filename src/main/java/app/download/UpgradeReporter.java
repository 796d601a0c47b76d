/*
 * Sends the steps of an upgrade check as "Upgrade" events. Each public method only picks the
 * action ("event", "result" or "error"), and report builds a fresh ReportPropertyBuilder on every
 * call, with the value as arg1.
 */
package app.download;

import com.alvatix.premium.log.ReportPropertyBuilder;

/**
 * Reports the steps of an upgrade check.
 */
public final class UpgradeReporter {

    private UpgradeReporter() {
    }

    public static void logEvent(String event) {
        report("event", event);
    }

    public static void logResult(String result) {
        report("result", result);
    }

    public static void logError(String error) {
        report("error", error);
    }

    private static void report(String action, String value) {
        new ReportPropertyBuilder().setEventName("Upgrade").setAction(action).setProperty("arg1", value).reportEvent();
    }
}
