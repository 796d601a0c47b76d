/*
 * Looks up the author list holder's RecyclerView and entry view in the inflated item view and
 * clears both on unbind. Only the RecyclerView lookup is required; the entry view is found with a
 * plain findViewById.
 */
package com.alvatix.premium.subscription.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public class SubscriptionAuthorListCardViewHolder_ViewBinding implements Unbinder {
  private SubscriptionAuthorListCardViewHolder target;

  public SubscriptionAuthorListCardViewHolder_ViewBinding(
      SubscriptionAuthorListCardViewHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.sr, "field 'recyclerView'", RecyclerView.class);
    target.enterAuthorList = source.findViewById(R.id.ss);
  }

  @Override
  public void unbind() {
    SubscriptionAuthorListCardViewHolder target = this.target;
    // A second unbind throws, because target has already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.enterAuthorList = null;
  }
}
