/*
 * Binds the three child views of a ShareAlvatixItemView and clears them again. The constructor
 * looks up each view by id in the inflated source view and assigns it straight to the target's
 * fields. unbind() later sets those fields back to null. unbind() must come after construction,
 * and it may run only once.
 */
package com.alvatix.premium.share.view.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvatix.premium.views.CircleView;
import com.mobiu.downloader.R;

/**
 * Fills circleView, logoImage and nameTv of ShareAlvatixItemView from its own inflated children.
 */
public class ShareAlvatixItemView_ViewBinding implements Unbinder {
  private ShareAlvatixItemView target;

  /**
   * Utils.findRequiredViewAsType throws when an id is missing or has the wrong type, and the
   * quoted field name goes into that message. So a layout without one of these ids fails here, not
   * at first use.
   */
  public ShareAlvatixItemView_ViewBinding(ShareAlvatixItemView target, View source) {
    this.target = target;

    target.circleView = Utils.findRequiredViewAsType(source, R.id.share_item_circle, "field 'circleView'", CircleView.class);
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.share_item_logo, "field 'logoImage'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.share_item_name, "field 'nameTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareAlvatixItemView target = this.target;
    // A second unbind() finds target already null and throws rather than clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleView = null;
    target.logoImage = null;
    target.nameTv = null;
  }
}
