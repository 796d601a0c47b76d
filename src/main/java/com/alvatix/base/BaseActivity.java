package com.alvatix.base;

import android.support.v7.app.AppCompatActivity;

import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.view.EventCloseWindowDelegate;

/** Base of the app's activities: when one stops, windows that close on stop are told to close. */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onStop() {
        super.onStop();
        RxBus.getInstance().send(EventCloseWindowDelegate.EVENT_CLOSE_WINDOW);
    }
}
