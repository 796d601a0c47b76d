/*
 * Puts plain text on the system clipboard through the application context, so it works without an
 * activity.
 */
package com.wandoujia.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alvatix.premium.app.PhoenixApplication;

public class ClipboardUtil {
    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) PhoenixApplication.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Does nothing when the clipboard service is unavailable.
        if (clipboard != null) {
            // A null label is allowed; only the text is used as the clip.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
