/*
 * Reads the layout direction from the resources' configuration, so it follows the locale rather
 * than any one view.
 */
package app.download;

import android.content.Context;
import android.view.View;

/**
 * Right-to-left layout checks.
 */
public final class RtlUtil {

    private RtlUtil() {
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
