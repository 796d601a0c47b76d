package app.download;

import android.content.Context;
import android.view.View;

import com.alvatix.premium.dialog.AlvatixDialog;

/**
 * The layout of an AlvatixDialog: its views, and the dialog's show and dismiss steps.
 */
public interface DialogDelegate {
    View createView(Context context, AlvatixDialog dialog);

    /** The panel that gets the dialog's background; it is what animates. */
    View getContentView();

    /** Tapping it dismisses a cancelable dialog. */
    View getMaskView();

    /** The show animation (if any) is over. */
    default void onShown() {
    }

    /** Dismissal starts. */
    default void onDismiss() {
    }

    /** The dialog is going away. */
    default void onDestroy() {
    }
}
