/*
 * Saves SharedPreferences edits with apply, which returns before the disk write finishes.
 */
package com.wandoujia.base.utils;

import android.content.SharedPreferences;

public class SharePrefSubmitor {
    /** Writes the edits asynchronously. */
    public static void submit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
