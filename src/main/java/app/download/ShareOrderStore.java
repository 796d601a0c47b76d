/*
 * Keeps the share sheet's app order as one comma-joined string in the private "pref.share"
 * preferences. loadSavedOrder splits it back into a fresh list, and saveOrder joins a list and
 * hands the edit to Config. An absent or empty entry gives an empty list.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order of the share sheet's apps, as package names, kept between shares. */
public final class ShareOrderStore {
    private static final String KEY = "share_target_order";

    private ShareOrderStore() {
    }

    private static SharedPreferences prefs() {
        return PhoenixApplication.getAppContext().getSharedPreferences("pref.share", Context.MODE_PRIVATE);
    }

    /** A list the caller may change. */
    public static List<String> loadSavedOrder() {
        String saved = prefs().getString(KEY, "");
        List<String> order = new ArrayList<>();
        // The check matters because splitting an empty string would give one empty entry instead
        // of an empty list.
        if (!TextUtils.isEmpty(saved)) {
            order.addAll(Arrays.asList(saved.split(",")));
        }
        return order;
    }

    public static void saveOrder(List<String> order) {
        // Package names cannot contain commas, so joining and splitting gives back the same list.
        Config.submitPrefs(prefs().edit().putString(KEY, TextUtils.join(",", order)));
    }
}
