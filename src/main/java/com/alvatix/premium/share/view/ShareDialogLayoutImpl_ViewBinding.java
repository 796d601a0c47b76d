/*
 * Connects a ShareDialogLayoutImpl to the views of its inflated layout. The constructor looks each
 * view up by id in source and writes it into the matching field, and unbind clears those fields
 * again. Both touch the same fields, so unbind must follow a completed constructor and may run
 * only once.
 */
package com.alvatix.premium.share.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public class ShareDialogLayoutImpl_ViewBinding implements Unbinder {
  private ShareDialogLayoutImpl target;

  public ShareDialogLayoutImpl_ViewBinding(ShareDialogLayoutImpl target, View source) {
    this.target = target;

    // Each lookup fails at once when the id is absent from source and names the field in its
    // message; the typed lookups also check the view's class.
    target.mContentView = Utils.findRequiredView(source, R.id.vo, "field 'mContentView'");
    target.mMaskView = Utils.findRequiredView(source, R.id.vn, "field 'mMaskView'");
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.vq, "field 'logoImage'", ImageView.class);
    target.cancelTv = Utils.findRequiredView(source, com.wandoujia.rpc.R.id.cancel, "field 'cancelTv'");
    target.apkTitleTv = Utils.findRequiredViewAsType(source, R.id.vr, "field 'apkTitleTv'", TextView.class);
    target.linkTitleTv = Utils.findRequiredViewAsType(source, R.id.vt, "field 'linkTitleTv'", TextView.class);
    target.apkRecyclerView = Utils.findRequiredViewAsType(source, R.id.vs, "field 'apkRecyclerView'", RecyclerView.class);
    target.linkRecyclerView = Utils.findRequiredViewAsType(source, R.id.vu, "field 'linkRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShareDialogLayoutImpl target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mMaskView = null;
    target.logoImage = null;
    target.cancelTv = null;
    target.apkTitleTv = null;
    target.linkTitleTv = null;
    target.apkRecyclerView = null;
    target.linkRecyclerView = null;
  }
}
