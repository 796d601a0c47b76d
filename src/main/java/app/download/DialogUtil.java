package app.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wandoujia.base.utils.SystemUtil;

/**
 * Small dialogs shown while work runs.
 */
public final class DialogUtil {

    /** A dialog showing the layout, shown at once; null when the context's activity is gone. */
    public static Dialog createDialog(Context context, int layoutId, DialogInterface.OnCancelListener onCancel) {
        Activity activity = SystemUtil.getActivityFromContext(context);
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layoutId);
        dialog.setCancelable(onCancel != null);
        dialog.setOnCancelListener(onCancel);
        dialog.show();
        return dialog;
    }

    private static java.lang.ref.WeakReference<android.app.ProgressDialog> progress =
            new java.lang.ref.WeakReference<>(null);

    /** Shows a spinner with the message in place of any earlier one. */
    public static void showProgress(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        progress = new java.lang.ref.WeakReference<>(dialog);
    }

    public static void dismissProgress() {
        android.app.ProgressDialog dialog = progress.get();
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
        progress = new java.lang.ref.WeakReference<>(null);
    }

    /** Dismisses the dialog unless its activity is already gone. */
    public static void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    /** Shows a loading dialog with the layout; dismissing it calls onDismiss. Null when the activity is gone. */
    public static Dialog showLoadingDialog(Context context, int layoutId, DialogInterface.OnDismissListener onDismiss) {
        Dialog dialog = createDialog(context, layoutId, null);
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setOnDismissListener(onDismiss);
        }
        return dialog;
    }

    /** Shows an earlier loading dialog again. */
    public static void reshowLoadingDialog(Context context, Dialog dialog, DialogInterface.OnDismissListener onDismiss) {
        Activity activity = SystemUtil.getActivityFromContext(context);
        if (dialog != null && activity != null && !activity.isFinishing()) {
            dialog.setOnDismissListener(onDismiss);
            dialog.show();
        }
    }

    public static void dismissLoadingDialog(Context context, Dialog dialog) {
        dismissDialog(SystemUtil.getActivityFromContext(context), dialog);
    }
}
