/*
 * Binds the activity's recycler, delete and loading views from the inflated layout, and routes
 * delete clicks to onDeleteClickListener. The clicked view is kept in deleteClickView so that
 * unbind can detach its listener as well as null the three fields. A second unbind call throws.
 */
package com.alvatix.premium.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class CleanDownLoadActivity_ViewBinding implements Unbinder {
    private CleanDownLoadActivity target;

    private View deleteClickView;

    public CleanDownLoadActivity_ViewBinding(CleanDownLoadActivity target, View source) {
        this.target = target;

        target.mRecyclerView =
                Utils.findRequiredViewAsType(source, R.id.jj, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.jk, "field 'mDeleteTv' and method 'onDeleteClickListener'");
        target.mDeleteTv = Utils.castView(view, R.id.jk, "field 'mDeleteTv'", TextView.class);
        deleteClickView = view;
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens
        // the delete dialog only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDeleteClickListener(view);
            }
        });
        target.mLoadingView = Utils.findRequiredView(source, R.id.ji, "field 'mLoadingView'");
    }

    @Override
    public void unbind() {
        CleanDownLoadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mDeleteTv = null;
        target.mLoadingView = null;

        // The stored view reference lets the click listener be removed even though the target's
        // field was already nulled.
        deleteClickView.setOnClickListener(null);
        deleteClickView = null;
    }
}
