/*
 * Writes one debug log line, tagged AppGuide, for each user action on a guide. The line holds the
 * action word, the guide's package name and the source given at construction; each public method
 * only picks the action word.
 */
package app.download;

import com.alvatix.premium.app_guide_tnb.AppGuideInfo;
import com.alvatix.util.ProductionEnv;

/**
 * Logs what the user does with a partner-app guide shown at one place of the app.
 */
public class AppGuideTracker {
    private final AppGuideInfo info;
    private final String source;

    public AppGuideTracker(AppGuideInfo info, String source) {
        this.info = info;
        this.source = source;
    }

    private void track(String action) {
        // For example, trackClick with source "home" logs "click <package> at home".
        ProductionEnv.debugLog("AppGuide", action + " " + info.getPackageName() + " at " + source);
    }

    public void trackShow() {
        track("show");
    }

    public void trackClick() {
        track("click");
    }

    public void trackClose() {
        track("close");
    }

    public void trackNotInterested() {
        track("not_interested");
    }

    public void trackLater() {
        track("later");
    }
}
