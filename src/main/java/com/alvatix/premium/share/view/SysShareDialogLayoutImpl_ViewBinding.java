/*
 * Fills the view fields of a SysShareDialogLayoutImpl from its inflated layout by id, typing the
 * pager and the indicator, and nulls them again in unbind. The target is held only between those
 * two calls.
 */
package com.alvatix.premium.share.view;

import android.view.View;

import butterknife.Unbinder;

import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;
import com.mobiu.downloader.R;
import com.phoenix.view.CommonViewPager;

import butterknife.internal.Utils;

public class SysShareDialogLayoutImpl_ViewBinding implements Unbinder {
  private SysShareDialogLayoutImpl target;

  public SysShareDialogLayoutImpl_ViewBinding(SysShareDialogLayoutImpl target, View source) {
    this.target = target;

    // A missing id makes the required lookup fail during construction, with the field name in the
    // message, instead of leaving the field null.
    target.mContentView = Utils.findRequiredView(source, R.id.vw, "field 'mContentView'");
    target.mMaskView = Utils.findRequiredView(source, R.id.vv, "field 'mMaskView'");
    target.pager = Utils.findRequiredViewAsType(source, R.id.vx, "field 'pager'", CommonViewPager.class);
    target.mIndicatorCircleLine = Utils.findRequiredViewAsType(source, R.id.vy, "field 'mIndicatorCircleLine'", ViewPagerIndicator.class);
    target.cancel = Utils.findRequiredView(source, com.wandoujia.rpc.R.id.cancel, "field 'cancel'");
  }

  @Override
  public void unbind() {
    SysShareDialogLayoutImpl target = this.target;
    // Throws when called again after the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mMaskView = null;
    target.pager = null;
    target.mIndicatorCircleLine = null;
    target.cancel = null;
  }
}
