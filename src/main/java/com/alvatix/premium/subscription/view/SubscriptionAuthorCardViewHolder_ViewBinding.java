/*
 * Looks up the author card holder's subscribe view in the inflated item view and clears it again
 * on unbind. The lookup is required, so a layout without R.id.sm fails here.
 */
package com.alvatix.premium.subscription.view;

import android.view.View;

import butterknife.Unbinder;

import com.mobiu.downloader.R;
import com.alvatix.ui.SubscribeView;

import butterknife.internal.Utils;

public class SubscriptionAuthorCardViewHolder_ViewBinding implements Unbinder {
  private SubscriptionAuthorCardViewHolder target;

  public SubscriptionAuthorCardViewHolder_ViewBinding(SubscriptionAuthorCardViewHolder target,
      View source) {
    this.target = target;

    target.subscribeView = Utils.findRequiredViewAsType(source, R.id.sm, "field 'subscribeView'", SubscribeView.class);
  }

  @Override
  public void unbind() {
    SubscriptionAuthorCardViewHolder target = this.target;
    // Unbind works only once, because target is nulled below and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscribeView = null;
  }
}
