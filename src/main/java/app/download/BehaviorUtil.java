/*
 * Returns the behavior attached to a view's layout params, or null when the params are not
 * CoordinatorLayout params, including when the view has none yet.
 */
package app.download;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

/** The CoordinatorLayout behavior of a view, or null. */
public final class BehaviorUtil {
    private BehaviorUtil() {
    }

    public static CoordinatorLayout.Behavior getBehavior(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof CoordinatorLayout.LayoutParams
                ? ((CoordinatorLayout.LayoutParams) params).getBehavior() : null;
    }
}
