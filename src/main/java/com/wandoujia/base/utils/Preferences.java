package com.wandoujia.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    /** The app's private preference file named by id. */
    public static SharedPreferences getById(Context context, String id) {
        return context.getSharedPreferences(id, Context.MODE_PRIVATE);
    }
}
