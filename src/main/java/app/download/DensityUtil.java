/*
 * Static helpers that read the context's display metrics: dp to rounded pixels, screen width and
 * height in pixels, the status bar height from the platform dimen resource, and a narrow-screen
 * test.
 */
package app.download;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Converts dp to pixels and reads the screen's size. */
public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which becomes 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such resource, and 0 is returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A screen narrower than 360 dp. */
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Compares the width in dp: 1000 px at density 3.0 is about 333 dp, which counts as small,
        // while 720 px at 2.0 is exactly 360 and does not.
        return metrics.widthPixels / metrics.density < 360;
    }
}
