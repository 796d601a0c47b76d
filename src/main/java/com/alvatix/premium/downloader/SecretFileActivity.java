package com.alvatix.premium.downloader;

import android.content.Context;
import android.os.Bundle;

import com.alvatix.playlist.ListView;
import com.alvatix.premium.activity.BaseSwipeBackActivity;

import java.util.List;

import app.download.DataManager;
import app.download.MediaDetail;
import app.download.MediaFileUtil;
import app.download.SecretFileUtil;

/**
 * The secret folder, reached through PasswordDialog: its audio and video files, kept out of the
 * media library. A tap plays, a long press selects for delete or share.
 */
public class SecretFileActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(com.wandoujia.rpc.R.string.secret);
        setContentView(new SecretListView(this));
    }

    static class SecretListView extends ListView {
        SecretListView(Context context) {
            super(context, -2L);
        }

        @Override
        protected List<MediaDetail> query(DataManager dataManager, int sort) {
            return MediaFileUtil.listFolder(SecretFileUtil.getSecretDir());
        }
    }
}
