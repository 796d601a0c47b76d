package app;

import com.alvatix.premium.app.PhoenixApplication;

/** Lets a screen view be reported only while a page of the app is on top. */
public class ScreenReportInterceptor {
    public boolean shouldReport() {
        return PhoenixApplication.getTopActivity() != null;
    }
}
