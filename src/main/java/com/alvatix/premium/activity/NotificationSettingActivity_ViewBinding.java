/*
 * Wires three channel check boxes of NotificationSettingActivity. Each is looked up by id, stored
 * in the activity's field, and given a debounced click listener that passes the box to the
 * matching handler. The views are also kept in this object so that unbind can detach their
 * listeners after clearing the activity's fields.
 */
package com.alvatix.premium.activity;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mobiu.downloader.R;

/**
 * Binds NotificationSettingActivity's three channel check boxes and their click handlers.
 */
public class NotificationSettingActivity_ViewBinding implements Unbinder {
  private NotificationSettingActivity target;
  /**
   * These references are held only so that unbind can remove the click listeners; the activity's
   * own fields are cleared separately.
   */
  private View generalView;
  private View downloadView;
  private View highPriorityView;

  public NotificationSettingActivity_ViewBinding(final NotificationSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source, and its message names both the
    // field and the handler that depend on that view.
    view = Utils.findRequiredView(source, R.id.cbx_general_channel, "field 'mCbxGeneralChannel' and method 'onGeneralChannelCheckedChanged'");
    target.mCbxGeneralChannel = Utils.castView(view, R.id.cbx_general_channel, "field 'mCbxGeneralChannel'", CheckBox.class);
    generalView = view;
    // The debouncing listener collapses rapid repeated clicks, and the clicked view is cast back
    // to CheckBox before the handler runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGeneralChannelCheckedChanged$alvatix_downloaderNormalRelease(Utils.castParam(p0, "doClick", 0, "onGeneralChannelCheckedChanged", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cbx_download_channel, "field 'mCbxDownloadChannel' and method 'onDownloadChannelCheckedChanged'");
    target.mCbxDownloadChannel = Utils.castView(view, R.id.cbx_download_channel, "field 'mCbxDownloadChannel'", CheckBox.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDownloadChannelCheckedChanged$alvatix_downloaderNormalRelease(Utils.castParam(p0, "doClick", 0, "onDownloadChannelCheckedChanged", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cbx_high_priority_channel, "field 'mCbxHighPriorityChannel' and method 'onHighPriorityChannelCheckedChanged'");
    target.mCbxHighPriorityChannel = Utils.castView(view, R.id.cbx_high_priority_channel, "field 'mCbxHighPriorityChannel'", CheckBox.class);
    highPriorityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHighPriorityChannelCheckedChanged$alvatix_downloaderNormalRelease(Utils.castParam(p0, "doClick", 0, "onHighPriorityChannelCheckedChanged", 0, CheckBox.class));
      }
    });
  }

  @Override
  public void unbind() {
    NotificationSettingActivity target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCbxGeneralChannel = null;
    target.mCbxDownloadChannel = null;
    target.mCbxHighPriorityChannel = null;

    // Listeners are removed so that the views stop calling into the released activity.
    generalView.setOnClickListener(null);
    generalView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    highPriorityView.setOnClickListener(null);
    highPriorityView = null;
  }
}
