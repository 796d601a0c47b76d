/*
 * Shows a PopupFragment through the activity's support fragment manager, or does nothing when the
 * activity can't host it.
 */
package app.download;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.alvatix.premium.views.PopupFragment;

/**
 * Shows a PopupFragment over a FragmentActivity.
 */
public class PopupHelper {
    public static void show(Activity activity, PopupFragment popup, String tag) {
        // A plain Activity has no support fragment manager, and a finishing one should get no new
        // fragment.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        popup.show(((FragmentActivity) activity).getSupportFragmentManager().beginTransaction(), tag);
    }
}
