package com.alvatix.premium.fcm.model;

import android.content.Intent;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.onlineconfig.model.IntentModel;
import com.alvatix.util.ProductionEnv;

/**
 * A push's data: the intent it leads to, described as an IntentModel.
 */
public abstract class PayloadExtraDataBase {
    public IntentModel intent;

    /** The intent, or null when there is none or it names no class of the app. */
    public Intent getIntent() {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getIntent(PhoenixApplication.getAppContext());
        } catch (Exception e) {
            ProductionEnv.logException(e);
            return null;
        }
    }
}
