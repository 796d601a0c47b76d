package common;

import android.content.Context;
import android.content.res.Configuration;

/** Whether a screen is drawn in night mode. */
public final class NightModeHelper {
    private NightModeHelper() {
    }

    public static boolean isNightModeEnabled(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
