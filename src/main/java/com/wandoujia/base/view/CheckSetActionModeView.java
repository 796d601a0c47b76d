package com.wandoujia.base.view;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.widget.TextView;

/** The custom view of a selection action mode: shows how many items are checked. */
public class CheckSetActionModeView extends TextView {
    private final ActionMode actionMode;

    public CheckSetActionModeView(Context context, ActionMode actionMode) {
        super(context);
        this.actionMode = actionMode;
    }

    /** Ends the selection action mode. */
    public void finish() {
        actionMode.finish();
    }
}
