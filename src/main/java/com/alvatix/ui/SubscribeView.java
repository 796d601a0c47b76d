package com.alvatix.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mobiu.downloader.R;

/**
 * The subscribe button of an author card: "Subscribe", or "Subscribed" once the user follows.
 */
public class SubscribeView extends AppCompatTextView {

    public SubscribeView(Context context) {
        this(context, null);
    }

    public SubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSubscribed(false);
    }

    public void setSubscribed(boolean subscribed) {
        setSelected(subscribed);
        setText(subscribed ? R.string.feeds_subscribed : R.string.feeds_subscribe);
    }
}
