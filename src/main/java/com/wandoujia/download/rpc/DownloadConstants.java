package com.wandoujia.download.rpc;

import android.net.Uri;

/**
 * Names of the download tasks: a task's URI is CONTENT_URI plus its id.
 */
public final class DownloadConstants {

    private DownloadConstants() {
    }

    public static final class Downloads {
        public static final Uri CONTENT_URI = Uri.parse("content://com.mobiu.downloader.downloads/tasks");

        private Downloads() {
        }
    }
}
