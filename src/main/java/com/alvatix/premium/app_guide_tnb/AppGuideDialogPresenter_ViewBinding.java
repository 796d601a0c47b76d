/*
 * Connects AppGuideDialogPresenter's view fields and click handlers to the inflated guide layout,
 * and undoes this later. The constructor looks up each view by id, casts it and stores it in the
 * presenter. For the three buttons it installs click listeners that forward to the matching
 * presenter methods, and it keeps those views so unbind can remove the listeners. unbind works
 * once; it clears the fields and listeners, and a second call throws.
 */
package com.alvatix.premium.app_guide_tnb;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class AppGuideDialogPresenter_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private AppGuideDialogPresenter target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View viewInstall;

  private View viewNotInterested;

  private View viewMaybeLater;

  public AppGuideDialogPresenter_ViewBinding(final AppGuideDialogPresenter target, View source) {
    this.target = target;

    // The required lookup fails if the layout lacks the id; the description string names the field
    // in the error.
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.o0, "field 'imgBg'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.o1, "field 'notInterested' and method 'onClickNotInterested'");
    target.notInterested = Utils.castView(view, R.id.o1, "field 'notInterested'", TextView.class);
    viewNotInterested = view;
    // The debouncing listener drops rapid repeated clicks, so one tap runs a handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotInterested(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.o6, "field 'maybeLater' and method 'onClickLater'");
    target.maybeLater = Utils.castView(view, R.id.o6, "field 'maybeLater'", TextView.class);
    viewMaybeLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLater(p0);
      }
    });
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.o2, "field 'appIcon'", ImageView.class);
    target.titleImage = Utils.findRequiredViewAsType(source, R.id.o3, "field 'titleImage'", ImageView.class);
    target.alvatixIcon = Utils.findRequiredViewAsType(source, R.id.o4, "field 'alvatixIcon'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.kb, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.o5, "field 'btnInstall' and method 'onClickInstall'");
    target.btnInstall = Utils.castView(view, R.id.o5, "field 'btnInstall'", TextView.class);
    viewInstall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInstall(p0);
      }
    });
    // This id comes from a different R class than the other views.
    target.title = Utils.findRequiredViewAsType(source, com.wandoujia.rpc.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    AppGuideDialogPresenter target = this.target;
    // Calling unbind a second time throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBg = null;
    target.notInterested = null;
    target.maybeLater = null;
    target.appIcon = null;
    target.titleImage = null;
    target.alvatixIcon = null;
    target.description = null;
    target.btnInstall = null;
    target.title = null;

    // Removing the listeners stops the views from keeping a reference to the presenter.
    viewNotInterested.setOnClickListener(null);
    viewNotInterested = null;
    viewMaybeLater.setOnClickListener(null);
    viewMaybeLater = null;
    viewInstall.setOnClickListener(null);
    viewInstall = null;
  }
}
