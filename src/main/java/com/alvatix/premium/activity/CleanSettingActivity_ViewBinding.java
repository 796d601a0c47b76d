/*
 * Connects the clean screen's layout to CleanSettingActivity's fields and click methods. The
 * constructor looks up each view in source by id and stores it in the matching field of the
 * activity. The three clean rows also get debouncing click listeners that call the activity's
 * handlers. unbind clears those fields and listeners and works only once.
 */
package com.alvatix.premium.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CleanSettingActivity_ViewBinding implements Unbinder {
  private CleanSettingActivity target;

  /**
   * Kept separately so unbind can detach the click listeners after the target's fields have been
   * nulled.
   */
  private View cleanCacheView;
  private View cleanDataView;
  private View cleanDownView;

  public CleanSettingActivity_ViewBinding(CleanSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; the string names the field and
    // method in that error.
    target.mCleanCacheTv = view = Utils.findRequiredView(source, R.id.jz, "field 'mCleanCacheTv' and method 'OnClickCleanCacheListener'");
    cleanCacheView = view;
    // Clicks reach the activity only through doClick of DebouncingOnClickListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClickCleanCacheListener();
      }
    });
    target.mCleanDataTv = view = Utils.findRequiredView(source, R.id.k5, "field 'mCleanDataTv' and method 'OnClickCleanDataListener'");
    cleanDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClickCleanDataListener();
      }
    });
    target.mCleanDownTv = view = Utils.findRequiredView(source, R.id.jt, "field 'mCleanDownTv' and method 'OnClickCleanDownListener'");
    cleanDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClickCleanDownListener();
      }
    });
    // These six are looked up by id and checked to be TextViews.
    target.mCacheSizeTv = Utils.findRequiredViewAsType(source, R.id.jy, "field 'mCacheSizeTv'", TextView.class);
    target.mDataSizeTv = Utils.findRequiredViewAsType(source, R.id.k4, "field 'mDataSizeTv'", TextView.class);
    target.mDownSizeTv = Utils.findRequiredViewAsType(source, R.id.js, "field 'mDownSizeTv'", TextView.class);
    target.mTotalSizeTv = Utils.findRequiredViewAsType(source, R.id.jm, "field 'mTotalSizeTv'", TextView.class);
    target.mTotalUnitTv = Utils.findRequiredViewAsType(source, R.id.jn, "field 'mTotalUnitTv'", TextView.class);
    target.mTotalFilesTv = Utils.findRequiredViewAsType(source, R.id.jo, "field 'mTotalFilesTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CleanSettingActivity target = this.target;
    // A second call throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCleanCacheTv = null;
    target.mCleanDataTv = null;
    target.mCleanDownTv = null;
    target.mCacheSizeTv = null;
    target.mDataSizeTv = null;
    target.mDownSizeTv = null;
    target.mTotalSizeTv = null;
    target.mTotalUnitTv = null;
    target.mTotalFilesTv = null;

    cleanCacheView.setOnClickListener(null);
    cleanCacheView = null;
    cleanDataView.setOnClickListener(null);
    cleanDataView = null;
    cleanDownView.setOnClickListener(null);
    cleanDownView = null;
  }
}
