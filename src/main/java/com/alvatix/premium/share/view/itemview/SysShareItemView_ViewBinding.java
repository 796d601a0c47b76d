/*
 * Links a SysShareItemView to its icon and label views. The constructor finds both by id in
 * source, checks their types and assigns them. unbind nulls them and clears target, so a second
 * unbind throws IllegalStateException.
 */
package com.alvatix.premium.share.view.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public class SysShareItemView_ViewBinding implements Unbinder {
  private SysShareItemView target;

  public SysShareItemView_ViewBinding(SysShareItemView target, View source) {
    this.target = target;

    target.logoImage = Utils.findRequiredViewAsType(source, R.id.a37, "field 'logoImage'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.a38, "field 'nameTv'", TextView.class);
  }

  @Override
  public void unbind() {
    SysShareItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImage = null;
    target.nameTv = null;
  }
}
