/*
 * Exposes one action through a static Companion object: a click on the night mode tip opens the
 * night mode settings from the current top activity, and does nothing when there is no top
 * activity.
 */
package common;

import android.app.Activity;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;

/** Where the night mode tip leads: the night mode settings. */
public final class NightModeGuide {
    public static final Companion Companion = new Companion();

    private NightModeGuide() {
    }

    public static final class Companion {
        private Companion() {
        }

        public void onTipClicked() {
            Activity activity = PhoenixApplication.getTopActivity();
            if (activity != null) {
                NavigationManager.openNightModeSettings(activity);
            }
        }
    }
}
