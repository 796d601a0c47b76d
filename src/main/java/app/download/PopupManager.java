/*
 * Answers whether a popup is up by scanning the top activity's content view for a CommonPopupView
 * child, keeping no state of its own.
 */
package app.download;

import android.app.Activity;
import android.view.ViewGroup;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.views.CommonPopupView;

/**
 * Tells whether a popup is on the screen in front.
 */
public final class PopupManager {

    private PopupManager() {
    }

    public static boolean hasActivePopup() {
        Activity activity = PhoenixApplication.getTopActivity();
        // With no top activity or no content view, nothing can be showing, so the answer is false.
        if (activity == null) {
            return false;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        // Only direct children are checked, so a CommonPopupView nested deeper is not found.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CommonPopupView) {
                return true;
            }
        }
        return false;
    }
}
