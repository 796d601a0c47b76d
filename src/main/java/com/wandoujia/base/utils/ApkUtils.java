package com.wandoujia.base.utils;

import android.content.Context;

public class ApkUtils {
    /** The utm_campaign of the install referrer that GooglePlayRefReceiver saved; "" before one came. */
    public static String getUTMCampaign(Context context) {
        return context.getSharedPreferences("com.mobiu.downloader.config.referrer", Context.MODE_PRIVATE)
                .getString("utm_campaign", "");
    }
}
