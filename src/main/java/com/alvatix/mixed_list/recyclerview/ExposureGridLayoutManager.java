package com.alvatix.mixed_list.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** The grid of a list page of cards. */
public class ExposureGridLayoutManager extends GridLayoutManager {

    public ExposureGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
