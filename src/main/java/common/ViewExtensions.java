/*
 * Shows a view or removes it from layout entirely, using GONE rather than INVISIBLE.
 */
package common;

import android.view.View;

/**
 * View helpers.
 */
public final class ViewExtensions {

    private ViewExtensions() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
