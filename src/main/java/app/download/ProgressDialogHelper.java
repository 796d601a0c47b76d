/*
 * Keeps one static ProgressDialog: each show first dismisses the previous one, and dismiss clears
 * the reference so the next call starts fresh.
 */
package app.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * One progress dialog at a time, shown over an activity while work runs.
 */
public final class ProgressDialogHelper {
    private static ProgressDialog dialog;

    public static void show(Activity activity, String message, DialogInterface.OnCancelListener onCancel,
                            boolean cancelable) {
        // Dismissing before the activity check means a call with a null or finishing activity
        // still closes the old dialog.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancel);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the static field no longer refers to it
        // or its activity.
        dialog = null;
    }
}
