package app.download;

import android.app.Activity;
import android.view.View;

import com.alvatix.premium.utils.tooltip.SnapTooltip;

import it.sephiroth.android.library.tooltip.Tooltip;

/**
 * Remembers which guide tooltips were shown (GuidePrefs), so each shows once, and keeps tooltips
 * away for the rest of the launch once a popup has been shown.
 */
public class TooltipState {
    private static boolean popupShown;

    private static String key(int id) {
        return "tooltip_shown_" + id;
    }

    public static boolean canShow(int id) {
        return isEnabled() && !GuidePrefs.getPrefs().getBoolean(key(id), false);
    }

    /** False for the rest of the launch once a popup has been shown. */
    public static boolean isEnabled() {
        return !popupShown;
    }

    public static void markShown() {
        popupShown = true;
    }

    /** Marks the tooltip id as shown, so it won't show again. */
    public static void markShown(int id) {
        GuidePrefs.getPrefs().edit().putBoolean(key(id), true).apply();
    }

    /** Hides every guide tooltip, and cancels those waiting to show. */
    public static void dismissAll() {
        for (SnapTooltip tooltip : SnapTooltip.values()) {
            tooltip.hide();
        }
    }

    public static Tooltip.TooltipView show(Activity activity, View anchor, int id, int layoutResId,
                                           String text, int maxWidth, int arrowOffset,
                                           boolean showArrow, Tooltip.Callback callback) {
        Tooltip.TooltipView view = Tooltip.make(activity, new Tooltip.Builder(id)
            .anchor(anchor)
            .text(text)
            .maxWidth(maxWidth)
            .withCustomView(layoutResId)
            .withArrow(showArrow)
            .withCallback(callback)
            .build());
        view.show();
        markShown(id);
        return view;
    }
}
