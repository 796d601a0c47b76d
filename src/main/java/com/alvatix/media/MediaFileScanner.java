package com.alvatix.media;

import android.content.Context;

import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;

import java.io.File;

import app.download.DataManager;
import app.download.IoScheduler;
import app.download.MediaFileUtil;

/**
 * Walks the download folders (download, video, audio) and puts their audio and video files into
 * the media library; rows whose file is gone are dropped. Runs on the I/O scheduler.
 */
public class MediaFileScanner {
    public enum From {
        APPLICATION_FIRST_LAUNCH,
        MY_THINGS_ACTIVITY_START
    }

    private final Context context;

    public MediaFileScanner(Context context) {
        this.context = context;
    }

    public void scan(final From from) {
        IoScheduler.SCHEDULER.createWorker().schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                scanNow(from);
            }
        });
    }

    /** The scan itself, on the calling thread; returns how many media files were found. */
    public int scanNow(From from) {
        ProductionEnv.debugLog("MediaFileScanner", "scan from " + from);
        MediaFileUtil.refresh();
        int found = 0;
        for (Config.ContentDir dir : new Config.ContentDir[] {
                Config.ContentDir.DOWNLOAD, Config.ContentDir.VIDEO, Config.ContentDir.AUDIO}) {
            String path = Config.getContentDir(dir);
            if (path != null) {
                found += scanDir(new File(path));
            }
        }
        return found;
    }

    private int scanDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int found = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                found += scanDir(file);
            } else if (DataManager.getInstance(context).addFile(file.getAbsolutePath(), null,
                    DataManager.getInstance(context).storedTitle(file.getAbsolutePath()), null, null) != null) {
                found++;
            }
        }
        return found;
    }
}
