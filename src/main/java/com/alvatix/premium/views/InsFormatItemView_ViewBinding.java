/*
 * Fills each annotated view field of InsFormatItemView by looking up its id under the source view,
 * and clears them all in unbind, which may run only once.
 */
package com.alvatix.premium.views;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public class InsFormatItemView_ViewBinding implements Unbinder {
  private InsFormatItemView target;

  public InsFormatItemView_ViewBinding(InsFormatItemView target, View source) {
    this.target = target;

    // A missing or mistyped view makes ButterKnife throw, with the quoted field name in the
    // message.
    target.mTagImg = Utils.findRequiredViewAsType(source, R.id.a2j,"field 'mTagImg'", ImageView.class);
    target.mSelectImg = Utils.findRequiredViewAsType(source, R.id.rx,"field 'mSelectImg'", ImageView.class);
    target.mCoverImg = Utils.findRequiredViewAsType(source, R.id.ki,"field 'mCoverImg'", ImageView.class);
    target.mMaskImg = Utils.findRequiredView(source, R.id.vf,"field 'mMaskImg'");
    target.mCardView = Utils.findRequiredViewAsType(source, R.id.pj,"field 'mCardView'", CardView.class);
  }

  @Override
  public void unbind() {
    InsFormatItemView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagImg = null;
    target.mSelectImg = null;
    target.mCoverImg = null;
    target.mMaskImg = null;
    target.mCardView = null;
  }
}
