/*
 * Connects AppGuideImpl to its card views. The constructor looks up each required view by id,
 * assigns the matching field, and attaches debounced click listeners that forward to onclick and
 * onClose. unbind reverses this exactly once.
 */
package com.alvatix.premium.share.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobiu.downloader.R;

public final class AppGuideImpl_ViewBinding implements Unbinder {
  private AppGuideImpl target;

  private View titleView;

  private View closeView;

  public AppGuideImpl_ViewBinding(final AppGuideImpl target, View source) {
    this.target = target;

    target.appIcon = Utils.findRequiredViewAsType(source, R.id.a84, "field 'appIcon'", ImageView.class);
    View view;
    // The title view is both a field and the click target for onclick, so it is kept to remove its
    // listener later.
    view = Utils.findRequiredView(source, R.id.a83, "field 'appGuideTitle' and method 'onclick'");
    target.appGuideTitle = Utils.castView(view, R.id.a83, "field 'appGuideTitle'", TextView.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    target.btnInstall = Utils.findRequiredViewAsType(source, R.id.a85, "field 'btnInstall'", TextView.class);
    view = Utils.findRequiredView(source, R.id.s3, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose(v);
      }
    });
  }

  @Override
  public void unbind() {
    AppGuideImpl target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.appGuideTitle = null;
    target.btnInstall = null;

    // Removing the listeners stops the views from still calling into the released target.
    titleView.setOnClickListener(null);
    titleView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
