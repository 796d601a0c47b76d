package com.alvatix.mixed_list.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** The header that a list's pull-to-refresh layout shows while it refreshes (layout qa). */
public class RefreshHeaderView extends FrameLayout implements RefreshHeader {
    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
