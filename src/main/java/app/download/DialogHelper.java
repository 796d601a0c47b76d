/*
 * Builds a bottom-aligned AlvatixDialog around a DialogDelegate, with the slide-up DialogAnimator
 * and the caller's dismiss listener. It shows the dialog at once and returns it so the caller can
 * dismiss it later.
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.alvatix.premium.dialog.AlvatixDialog;
import com.mobiu.downloader.R;

/**
 * Shows a DialogDelegate as a bottom AlvatixDialog.
 */
public class DialogHelper {
    public static AlvatixDialog show(Context context, DialogDelegate delegate, DialogInterface.OnDismissListener listener) {
        AlvatixDialog dialog = new AlvatixDialog.Builder(context)
                .setTheme(R.style.lz)
                .setGravity(Gravity.BOTTOM)
                .setAnimator(new DialogAnimator())
                .setDelegate(delegate)
                .setOnDismissListener(listener)
                .build();
        dialog.show();
        return dialog;
    }
}
