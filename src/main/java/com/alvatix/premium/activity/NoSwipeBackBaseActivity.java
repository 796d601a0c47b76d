/*
 * Base activity that passes context attachment, system-service lookup, lifecycle callbacks, menu
 * items and back presses to a SwipeBackDelegate, while canSwipeBack tells the delegate that
 * swipe-back is off. It also keeps a list of FinishCallback objects, each run when finish is
 * called and then dropped.
 */
package com.alvatix.premium.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.alvatix.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.download.FinishCallback;
import app.download.SwipeBackDelegate;
import app.download.SwipeBackHost;

public abstract class NoSwipeBackBaseActivity extends BaseActivity implements SwipeBackHost, SwipeBackDelegate.Callback {

    public Activity asActivity() {
        return this;
    }

    /**
     * Passed to the delegate in attachBaseContext and onConfigurationChanged; it is false here but
     * public and not final, so a subclass can override it.
     */
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public Object getSystemService(String name) {
        // The delegate gets first choice for each system service; a null result falls back to the
        // framework lookup.
        Object service = this.swipeBackDelegate.getSystemService(name);
        return service != null?service:super.getSystemService(name);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The delegate sees the base context before super attaches it, and likewise runs before
        // super in onConfigurationChanged and onCreate; in the other lifecycle callbacks super
        // runs first.
        this.swipeBackDelegate.attachBaseContext(base, this.canSwipeBack());
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.swipeBackDelegate.onConfigurationChanged(newConfig, this.canSwipeBack());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.swipeBackDelegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.swipeBackDelegate.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.swipeBackDelegate.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.swipeBackDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.swipeBackDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.swipeBackDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.swipeBackDelegate.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.swipeBackDelegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items go to the delegate alone; the superclass handler is never consulted.
        return this.swipeBackDelegate.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // If the delegate consumes back, the default handling is skipped. An
            // IllegalStateException from either path is printed and swallowed, so the back press
            // then does nothing.
            if(this.swipeBackDelegate.onBackPressed()) {
                return;
            }

            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSwipeBackResult(boolean isSwipeBack, Intent resultIntent) {
        this.swipeBackDelegate.onSwipeBackResult(isSwipeBack, resultIntent);
    }

    private final List<FinishCallback> finishCallbacks = new ArrayList<>();

    @Override
    public void addFinishCallback(FinishCallback callback) {
        // A callback already present by equals is not added twice, so it runs only once per
        // finish.
        if (!this.finishCallbacks.contains(callback)) {
            this.finishCallbacks.add(callback);
        }
    }

    /**
     * Field initializers run before attachBaseContext, so the delegate already exists when the
     * framework first calls into it.
     */
    private final SwipeBackDelegate swipeBackDelegate = new SwipeBackDelegate(this);

    @Override
    public void finish() {
        // Callbacks run in the order they were added and null entries are skipped; the list is
        // cleared before super.finish, so a second finish call does not run them again.
        for (FinishCallback callback : this.finishCallbacks) {
            if (callback != null) {
                callback.onFinish();
            }
        }

        this.finishCallbacks.clear();
        super.finish();
    }
}
