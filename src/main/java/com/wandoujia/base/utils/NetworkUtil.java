/*
 * Reports whether the active network is connected, whether it is Wi-Fi, and its type name, all
 * through the ConnectivityManager.
 */
package com.wandoujia.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Checks both connected and Wi-Fi, because an active network may still be connecting.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "WIFI", "MOBILE"... for the connected network, "NONE" without one. */
    public static String getNetworkCategoryName(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getTypeName gives names such as "WIFI" or "MOBILE"; "NONE" covers both having no network
        // and having one that is not yet connected.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is missing or there is no active network, and every caller
        // treats null as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
