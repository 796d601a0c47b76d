/*
 * A LinearLayout holding a card's header that hands out its cover, title and description children
 * by resource id.
 */
package com.phoenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobiu.downloader.R;

/**
 * A card's header: cover image, title and description.
 */
public class CardHeaderView extends LinearLayout {
    public CardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each getter looks its child up again on every call, so it returns null until the layout
     * holding that id has been inflated into this view.
     */
    public ImageView getCoverView() {
        // Finds the child with id ki; the cast throws if that child is not an ImageView.
        return (ImageView) findViewById(R.id.ki);
    }

    public TextView getTitleView() {
        return (TextView) findViewById(R.id.title);
    }

    public TextView getDescriptionView() {
        return (TextView) findViewById(R.id.content);
    }
}
