package com.alvatix.playlist.download;

import android.content.Context;

import com.alvatix.playlist.ListView;
import com.alvatix.premium.configs.Config;

import java.util.List;

import app.download.DataManager;
import app.download.MediaDetail;

/**
 * The Downloads page of My files: every audio and video file under the download folder and the
 * app's audio and video folders.
 */
public class DownloadListView extends ListView {

    public DownloadListView(Context context) {
        super(context, -1L);
    }

    @Override
    protected List<MediaDetail> query(DataManager dataManager, int sort) {
        return dataManager.queryFolders(sort, Config.getRootDir(),
                Config.getContentDir(Config.ContentDir.AUDIO), Config.getContentDir(Config.ContentDir.VIDEO));
    }

    /** Multi-select, with delete among its actions. */
    public void startBatchDelete() {
        startSelection();
    }

    /** Shares the downloaded files; from names where the share starts. */
    public void share(String from) {
        shareSelected();
    }
}
