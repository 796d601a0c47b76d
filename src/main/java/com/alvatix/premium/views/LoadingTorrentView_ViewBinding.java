/*
 * ButterKnife.bind finds this binding class by its _ViewBinding suffix; the constructor fills the
 * three view fields of a LoadingTorrentView from the given root, and unbind clears them.
 */
package com.alvatix.premium.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public class LoadingTorrentView_ViewBinding implements Unbinder {
  private LoadingTorrentView target;

  public LoadingTorrentView_ViewBinding(LoadingTorrentView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or of another type, and the quoted
    // field name appears in that error.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.a43, "field 'titleTv'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.ka, "field 'progressBar'", ProgressBar.class);
    target.retryTv = Utils.findRequiredViewAsType(source, R.id.a44, "field 'retryTv'", TextView.class);
  }

  @Override
  public void unbind() {
    LoadingTorrentView target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.progressBar = null;
    target.retryTv = null;
  }
}
