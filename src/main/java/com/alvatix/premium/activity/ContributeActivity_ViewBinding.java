/*
 * Looks up ContributeActivity's progress bar by its id in the source view and stores it in the
 * activity's field. unbind clears that field.
 */
package com.alvatix.premium.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobiu.downloader.R;

/**
 * Binds ContributeActivity's progress bar.
 */
public class ContributeActivity_ViewBinding implements Unbinder {
  private ContributeActivity target;

  public ContributeActivity_ViewBinding(ContributeActivity target, View source) {
    this.target = target;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.contribute_progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ContributeActivity target = this.target;
    // A second unbind throws, because the first one has already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mProgressBar = null;
  }
}
