/*
 * Binds HashTagFragment's view fields to views found under a source view, and clears them again.
 * The constructor looks up each view by id. The Butter Knife helpers fail with an exception naming
 * the field if a view is missing or has the wrong type, so the layout must contain all nine views.
 * unbind may be called once: it drops the target reference first, so a second call finds it null
 * and throws.
 */
package com.alvatix.premium.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FixedCollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public final class HashTagFragment_ViewBinding implements Unbinder {
    private HashTagFragment target;

    public HashTagFragment_ViewBinding(HashTagFragment target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.cd, "field 'mToolbar'", Toolbar.class);
        target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.le, "field 'mCollapsingToolbarLayout'", FixedCollapsingToolbarLayout.class);
        target.mCover = Utils.findRequiredViewAsType(source, R.id.ki, "field 'mCover'", ImageView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.st, "field 'mDescription'", TextView.class);
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.e, "field 'mAppBar'", AppBarLayout.class);
        // mDivider is kept as a plain View, so no type check is made for it.
        target.mDivider = Utils.findRequiredView(source, R.id.lr, "field 'mDivider'");
        target.mNoDataTips = Utils.findRequiredViewAsType(source, R.id.a02, "field 'mNoDataTips'", ViewStub.class);
        target.mTabContainer = Utils.findRequiredViewAsType(source, R.id.a0x, "field 'mTabContainer'", ViewGroup.class);
        // The title id comes from a different R class than the other ids, so the layout must use
        // that package's id for this view.
        target.mTitle = Utils.findRequiredViewAsType(source, com.wandoujia.rpc.R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        HashTagFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mToolbar = null;
        target.mCollapsingToolbarLayout = null;
        target.mCover = null;
        target.mDescription = null;
        target.mAppBar = null;
        target.mDivider = null;
        target.mNoDataTips = null;
        target.mTabContainer = null;
        target.mTitle = null;
    }
}
