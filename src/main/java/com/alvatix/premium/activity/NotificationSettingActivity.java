/*
 * Shows three checkboxes for the general, download and high-priority notification channels and
 * stores each choice through MusicBarHelper. ButterKnife binds the boxes in onCreate, and every
 * onResume reloads them from MusicBarHelper, so they show the stored state again after the user
 * comes back from the system settings screens opened here. Each click handler stores the new
 * state. When a channel is being turned on, the handler sends the user to system settings if push
 * permission is not granted, or, on Android O and later, if that channel does not exist yet.
 */
package com.alvatix.premium.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.configs.Config;

import app.download.MusicBarHelper;
import app.download.NotificationChannels;

public final class NotificationSettingActivity extends BaseSwipeBackActivity {

    @BindView(R.id.cbx_general_channel)
    public CheckBox mCbxGeneralChannel;
    @BindView(R.id.cbx_download_channel)
    public CheckBox mCbxDownloadChannel;
    @BindView(R.id.cbx_high_priority_channel)
    public CheckBox mCbxHighPriorityChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bc);
        // Binding must follow setContentView so the annotated views already exist.
        ButterKnife.bind(this);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(com.wandoujia.rpc.R.string.notifications);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume rather than once in onCreate.
        this.mCbxGeneralChannel.setChecked(MusicBarHelper.isGeneralChannelEnabled(this));
        this.mCbxDownloadChannel.setChecked(MusicBarHelper.isDownloadChannelEnabled(this));
        this.mCbxHighPriorityChannel.setChecked(MusicBarHelper.isHighPriorityChannelEnabled(this));
    }

    @OnClick(R.id.cbx_general_channel)
    public final void onGeneralChannelCheckedChanged$alvatix_downloaderNormalRelease(CheckBox view) {
        String id;
        MusicBarHelper.setGeneralChannelEnabled(view.isChecked());
        if (view.isChecked()) {
            // App-level permission is checked first; the channel check runs only when permission
            // is granted and the SDK is O or higher, where notification channels exist.
            if (!Config.isPushPermissionGranted()) {
                NavigationManager.openAppNotificationSettings(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NotificationChannels.hasChannel(this, id = "Channel_Id_General")) {
                NavigationManager.openChannelNotificationSettings(this, id);
            }

        }
    }

    @OnClick(R.id.cbx_download_channel)
    public final void onDownloadChannelCheckedChanged$alvatix_downloaderNormalRelease(CheckBox view) {
        String id;
        MusicBarHelper.setDownloadChannelEnabled(view.isChecked());
        if (view.isChecked()) {
            if (!Config.isPushPermissionGranted()) {
                NavigationManager.openAppNotificationSettings(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NotificationChannels.hasChannel(this, id = "Channel_Id_Download")) {
                NavigationManager.openChannelNotificationSettings(this, id);
            }

        }
    }

    @OnClick(R.id.cbx_high_priority_channel)
    public final void onHighPriorityChannelCheckedChanged$alvatix_downloaderNormalRelease(CheckBox view) {
        String id;
        MusicBarHelper.setHighPriorityChannelEnabled(view.isChecked());
        if (view.isChecked()) {
            if (!Config.isPushPermissionGranted()) {
                NavigationManager.openAppNotificationSettings(this);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NotificationChannels.hasChannel(this, id = "Channel_Id_High_Priority")) {
                NavigationManager.openChannelNotificationSettings(this, id);
            }

        }
    }
}
