package com.alvatix.plugin;

import com.alvatix.premium.app.PhoenixApplication;

import java.io.File;

/**
 * The app's optional plugins. A plugin is supported once its package has been downloaded into the
 * app's plugin folder.
 */
public enum PluginIdentity {
    TORRENT("torrent"),
    FFMPEG("ffmpeg");

    private final String fileName;

    PluginIdentity(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return new File(new File(PhoenixApplication.getAppContext().getFilesDir(), "plugins"), fileName);
    }

    public boolean isSupported() {
        return getFile().isFile();
    }
}
