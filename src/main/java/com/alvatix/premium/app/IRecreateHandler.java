package com.alvatix.premium.app;

import android.content.Intent;

/** An activity that handles a login change itself instead of being recreated. */
public interface IRecreateHandler {
    /** True when the activity handled the change, so it is not recreated. */
    boolean handleRecreate(boolean loggedIn, Intent intent, boolean recreate);
}
