/*
 * Shows or hides the soft keyboard for a view or activity through the InputMethodManager; the
 * calls do nothing when that service is unavailable.
 */
package com.wandoujia.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {
    public static void hideInputMethod(View view) {
        InputMethodManager imm = manager(view.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideInputMethod(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Any view of the window carries its window token, so the decor view serves when no view
        // has focus.
        hideInputMethod(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showInputMethod(View view) {
        InputMethodManager imm = manager(view.getContext());
        if (imm != null) {
            // The keyboard attaches to the focused view, so focus is requested before the show
            // call.
            view.requestFocus();
            // SHOW_IMPLICIT is a request that the system may decline, for example when a hardware
            // keyboard is present.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
