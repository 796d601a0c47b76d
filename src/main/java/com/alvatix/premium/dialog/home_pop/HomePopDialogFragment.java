/*
 * Dialog fragment for a start-up pop. show stores the pop info and the image path in the
 * fragment's arguments, shows the fragment and adds one to the pop's show count. onCreateDialog
 * decodes the image file into an ImageView. Tapping the image turns the pop's intent string into
 * an Intent through DeepLinkUtils, starts it when there is one, and dismisses. The dismiss
 * listener is kept in a plain field, not in the arguments.
 */
package com.alvatix.premium.dialog.home_pop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alvatix.util.ProductionEnv;

import app.download.DeepLinkUtils;
import app.download.PopCountHelper;

/**
 * The start-up pop: the pop's image; a tap opens its intent. Each showing counts towards the pop's
 * total, and its dismissal is told to the listener.
 */
public class HomePopDialogFragment extends DialogFragment {
    private static final String ARG_INFO = "info";
    private static final String ARG_IMAGE = "image";
    /**
     * Not saved in the arguments, so it is null after the fragment is recreated; onDismiss checks
     * for that.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static void show(FragmentActivity activity, HomePopInfo info, String imagePath,
            DialogInterface.OnDismissListener listener) {
        HomePopDialogFragment fragment = new HomePopDialogFragment();
        Bundle args = new Bundle();
        // Arguments survive recreation, so onCreateDialog can rebuild the dialog from them.
        args.putParcelable(ARG_INFO, info);
        args.putString(ARG_IMAGE, imagePath);
        fragment.setArguments(args);
        fragment.dismissListener = listener;
        fragment.show(activity.getSupportFragmentManager(), "home_pop");
        // Counted once show is called; show commits the fragment transaction asynchronously and
        // does not wait for the dialog to appear.
        PopCountHelper.addPopCount(activity, info.getId());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final HomePopInfo info = getArguments().getParcelable(ARG_INFO);
        ImageView image = new ImageView(getActivity());
        image.setAdjustViewBounds(true);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
        // the image empty.
        image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString(ARG_IMAGE)));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null intent string gives no intent, and a null from DeepLinkUtils is
                // skipped the same way; in both cases the tap only dismisses.
                Intent intent = TextUtils.isEmpty(info.getIntent()) ? null : DeepLinkUtils.toIntent(info.getIntent());
                if (intent != null) {
                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        ProductionEnv.printStacktrace(e);
                    }
                }
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(image);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment's own dismissal finishes before the listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
