/*
 * Finds the SwipeRefreshLayout with id R.id.px in the source view and stores it in
 * TimelineFragment's mInnerSwiper. unbind clears that field and drops the target, so a second
 * unbind throws.
 */
package com.alvatix.premium.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobiu.downloader.R;

public class TimelineFragment_ViewBinding implements Unbinder {
  private TimelineFragment target;

  public TimelineFragment_ViewBinding(TimelineFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or has a different type.
    target.mInnerSwiper = Utils.findRequiredViewAsType(source, R.id.px, "field 'mInnerSwiper'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    TimelineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInnerSwiper = null;
  }
}
