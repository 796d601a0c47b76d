/*
 * Shows a dialog asking the user to allow push notifications, with its message resource taken from
 * the arguments or a default message when there are none. ButterKnife binds the close button,
 * message text and allow button in onCreateView, and onDestroyView clears those bindings. The
 * allow button opens the app's notification settings through NavigationManager and then dismisses,
 * while close only dismisses.
 */
package com.alvatix.premium.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvatix.mixed_list.dialog.BaseDialogFragment;
import com.alvatix.premium.NavigationManager;
import com.wandoujia.rpc.R;

public class EnablePushPermissionDialog extends BaseDialogFragment implements View.OnClickListener {
  @BindView(com.mobiu.downloader.R.id.uk)
  ImageButton closeBtn;

  @BindView(R.id.message)
  TextView messageTextView;

  @BindView(com.mobiu.downloader.R.id.ul)
  Button allowBtn;

  Unbinder unbinder;
  private int messageRes;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() == null) {
      messageRes = R.string.allow_push_notifications_for_videos;
    } else {
      // newInstance stores the message id under this key; if the key is missing, getInt returns 0.
      messageRes = getArguments().getInt("key_dialog_message");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Inflates into the container, then binds the views; unbinder is released in onDestroyView.
    View view = inflater.inflate(com.mobiu.downloader.R.layout.gz, container);
    unbinder = ButterKnife.bind(this, view);
    allowBtn.setOnClickListener(this);
    closeBtn.setOnClickListener(this);
    messageTextView.setText(messageRes);
    return view;
  }

  /**
   * Stores the message id under the key that onCreate reads.
   */
  public static EnablePushPermissionDialog newInstance(int messageRes) {
    EnablePushPermissionDialog dialog = new EnablePushPermissionDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("key_dialog_message", messageRes);
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  public void onClick(View v) {
    // One listener serves both buttons, so clicks are told apart by view id.
    switch (v.getId()) {
      case com.mobiu.downloader.R.id.uk:
        dismiss();
        break;
      case com.mobiu.downloader.R.id.ul:
        openPushSettings();
        break;
      default:
        break;
    }
  }

  private void openPushSettings() {
    NavigationManager.openAppNotificationSettings(getContext());
    dismiss();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
}
