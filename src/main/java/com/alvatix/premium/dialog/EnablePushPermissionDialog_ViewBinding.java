/*
 * Sets and clears the three view fields of EnablePushPermissionDialog. The constructor looks each
 * view up by id in source, and Utils.findRequiredViewAsType fails when a view is missing or has
 * the wrong type. unbind nulls the fields once and throws IllegalStateException on any later call.
 */
package com.alvatix.premium.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mobiu.downloader.R;

import butterknife.internal.Utils;

public class EnablePushPermissionDialog_ViewBinding implements Unbinder {
  private EnablePushPermissionDialog target;

  public EnablePushPermissionDialog_ViewBinding(EnablePushPermissionDialog target,
      View source) {
    this.target = target;

    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.uk,
        "field 'closeBtn'", ImageButton.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, com.wandoujia.rpc.R.id.message,
        "field 'messageTextView'", TextView.class);
    target.allowBtn = Utils.findRequiredViewAsType(source, R.id.ul,
        "field 'allowBtn'", Button.class);
  }

  @Override
  public void unbind() {
    EnablePushPermissionDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields, so a second unbind hits the check above.
    this.target = null;

    target.closeBtn = null;
    target.messageTextView = null;
    target.allowBtn = null;
  }
}
