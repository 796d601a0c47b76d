package com.alvatix.playlist;

import android.content.Context;
import android.widget.FrameLayout;

import app.download.DataManager;

/**
 * A list backed by the media library; dataSource is injected (SqlListViewInjector).
 */
public class SqlListView extends FrameLayout {
    public DataManager dataSource;

    public SqlListView(Context context) {
        super(context);
    }
}
