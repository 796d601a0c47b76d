package com.alvatix.premium.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

/**
 * Base of the list pages: the list's address on the app's server (pageUrl: the path and query of
 * the intent's data, e.g. "/list/self/following"), its title and where it was opened from.
 */
public abstract class BaseMixedListActivity extends BaseSwipeBackActivity {

    protected String pageUrl;
    protected String pageTitle;
    protected String pageSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            pageUrl = data.getEncodedQuery() == null ? data.getEncodedPath()
                    : data.getEncodedPath() + "?" + data.getEncodedQuery();
        }
        pageTitle = intent.getStringExtra("title");
        pageSource = intent.getStringExtra("pos");
    }

    /** The action bar shows the page's title and the up arrow. */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (!TextUtils.isEmpty(pageTitle)) {
            actionBar.setTitle(pageTitle);
        }
    }
}
