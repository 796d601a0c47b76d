/*
 * Assigns the row wrapper's three view fields from views found by id in the inflated row, and
 * clears them again on unbind.
 */
package com.alvatix.premium.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.wandoujia.rpc.R;

import butterknife.internal.Utils;

public class TorrentFileItemView_ViewBinding implements Unbinder {
  private TorrentFileItemView target;

  public TorrentFileItemView_ViewBinding(TorrentFileItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in its message.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTV'", MarqueeTextView.class);
    target.fileSizeTV = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.a8v, "field 'fileSizeTV'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, com.mobiu.downloader.R.id.a8w, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    // A second unbind finds target already null and throws.
    TorrentFileItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTV = null;
    target.fileSizeTV = null;
    target.checkBox = null;
  }
}
