/*
 * Binds two views of a SnaplistDetailFragment from the given source view into its mToolbar and
 * mMarqueeView fields, failing if a required view is missing or has the wrong type. unbind clears
 * both fields and the target reference, and throws if it is called a second time.
 */
package com.alvatix.premium.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;
import com.alvatix.premium.views.MarqueeTextView;

import butterknife.internal.Utils;

public class SnaplistDetailFragment_ViewBinding implements Unbinder {
  private SnaplistDetailFragment target;

  public SnaplistDetailFragment_ViewBinding(SnaplistDetailFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.cd, "field 'mToolbar'", Toolbar.class);
    target.mMarqueeView = Utils.findRequiredViewAsType(source, R.id.a1t, "field 'mMarqueeView'", MarqueeTextView.class);
  }

  @Override
  public void unbind() {
    SnaplistDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mMarqueeView = null;
  }
}
