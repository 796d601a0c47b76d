/*
 * Offers a two-item menu for the link in the activity's launching intent. Item 0 opens the system
 * share chooser with the link as plain text; any other item copies it to the clipboard. When the
 * intent carries no data URI, show does nothing.
 */
package app.download;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.mobiu.downloader.R;

/**
 * The actions on the page an activity shows (its intent's link): share it, or copy it.
 */
public class ActionDialog {
    private final Activity activity;

    public ActionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Read once when the menu is built; final so the click listener can capture it.
        final Uri page = activity.getIntent().getData();
        if (page == null) {
            return;
        }
        CharSequence[] items = {activity.getString(R.string.share), activity.getString(R.string.copy_link)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of items above: 0 is share, 1 is copy link.
                if (which == 0) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, page.toString());
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_via)));
                } else {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip has no label and the link's string form as its text, replacing
                    // whatever was on the clipboard.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, page.toString()));
                }
            }
        }).show();
    }
}
