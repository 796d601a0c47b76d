package com.alvatix.premium.activity;

import android.os.Bundle;

/**
 * Base of the preference screens: a swipe-back screen whose content is a preference fragment put
 * in android.R.id.content, with the action bar's home arrow.
 */
public abstract class BaseSwipeBackPreferenceActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onContentReady();
    }
}
