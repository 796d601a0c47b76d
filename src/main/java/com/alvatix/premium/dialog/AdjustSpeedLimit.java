/*
 * Shows a single-choice dialog of fixed download speed limits and saves the picked one to Config
 * right away. It also turns the stored limit into text for display. The stored limit decides which
 * item starts checked.
 */
package com.alvatix.premium.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.alvatix.premium.configs.Config;

/** Chooses the download speed limit (bytes per second, -1 for none). */
public class AdjustSpeedLimit {
    /**
     * Limits in bytes per second, in dialog order: -1 for no limit, then 128 KB/s doubling up to 2
     * MB/s.
     */
    private static final long[] LIMITS = {-1L, 128 * 1024L, 256 * 1024L, 512 * 1024L, 1024 * 1024L, 2048 * 1024L};
    private final Activity activity;

    public AdjustSpeedLimit(Activity activity) {
        this.activity = activity;
    }

    private static String limitText(Context context, long limit) {
        // Zero or any negative value, -1 included, reads as no limit.
        if (limit <= 0) {
            return context.getString(com.wandoujia.rpc.R.string.speed_no_limit);
        }
        // Whole units, rounded down: 2097152 gives "2 MB/s", and 524288 is below 1 MB, so 524288 /
        // 1024 gives "512 KB/s".
        return limit >= 1024 * 1024 ? (limit / (1024 * 1024)) + " MB/s" : (limit / 1024) + " KB/s";
    }

    public static String getSpeedLimitText(Context context) {
        return limitText(context, Config.getDownloadSpeedLimit());
    }

    public void show() {
        String[] items = new String[LIMITS.length];
        // If the stored limit matches no entry in LIMITS, the first item (no limit) stays checked.
        int checked = 0;
        for (int i = 0; i < LIMITS.length; i++) {
            items[i] = limitText(activity, LIMITS[i]);
            if (LIMITS[i] == Config.getDownloadSpeedLimit()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(com.wandoujia.rpc.R.string.speed_limit)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item saves it and closes the dialog; there is no confirm
                        // button.
                        Config.setDownloadSpeedLimit(LIMITS[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
