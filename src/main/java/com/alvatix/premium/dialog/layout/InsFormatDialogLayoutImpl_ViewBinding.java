/*
 * Connects InsFormatDialogLayoutImpl's view fields to the inflated layout. The constructor looks
 * up each id in source and assigns the view to the target, and the typed lookups also check the
 * view's class. unbind clears every field and may run only once per binding.
 */
package com.alvatix.premium.dialog.layout;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;
import com.alvatix.premium.views.InsFormatItemView;
import com.alvatix.premium.views.QueryVideoInfoView;

import butterknife.internal.Utils;

public class InsFormatDialogLayoutImpl_ViewBinding implements Unbinder {
    private InsFormatDialogLayoutImpl target;

    /**
     * Utils.findRequiredView throws when an id is absent, naming the field in the message, so
     * binding either assigns all twelve views or fails.
     */
    public InsFormatDialogLayoutImpl_ViewBinding(InsFormatDialogLayoutImpl target, View source) {
        this.target = target;

        target.mContentView = Utils.findRequiredView(source, R.id.uv, "field 'mContentView'");
        target.mMaskView = Utils.findRequiredView(source, R.id.uu, "field 'mMaskView'");
        target.mLoadingView = Utils.findRequiredView(source, R.id.uw, "field 'mLoadingView'");
        target.mQueryVideoInfoView = Utils.findRequiredViewAsType(source, R.id.ji, "field 'mQueryVideoInfoView'", QueryVideoInfoView.class);
        target.mHeaderView = Utils.findRequiredView(source, R.id.p7, "field 'mHeaderView'");
        target.mFormatContainer = Utils.findRequiredView(source, R.id.j4, "field 'mFormatContainer'");
        target.mFormatView = Utils.findRequiredView(source, R.id.ux, "field 'mFormatView'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.v0, "field 'mRecyclerView'", RecyclerView.class);
        target.mFormatItemView = Utils.findRequiredViewAsType(source, R.id.uz, "field 'mFormatItemView'", InsFormatItemView.class);
        target.mDownView = Utils.findRequiredView(source, R.id.uy, "field 'mDownView'");
        target.mConfirmView = Utils.findRequiredView(source, R.id.v2, "field 'mConfirmView'");
        target.mConfirmContainer = Utils.findRequiredView(source, R.id.v1, "field 'mConfirmContainer'");
    }

    @Override
    public void unbind() {
        InsFormatDialogLayoutImpl target = this.target;
        // target is nulled before the fields, so a second unbind throws IllegalStateException
        // instead of silently clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mContentView = null;
        target.mMaskView = null;
        target.mLoadingView = null;
        target.mQueryVideoInfoView = null;
        target.mHeaderView = null;
        target.mFormatContainer = null;
        target.mFormatView = null;
        target.mRecyclerView = null;
        target.mFormatItemView = null;
        target.mDownView = null;
        target.mConfirmView = null;
        target.mConfirmContainer = null;
    }
}
