package com.wandoujia.base.storage;

import android.os.Environment;

import com.wandoujia.base.config.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The shared-storage volumes of the device (primary storage first, then SD cards). */
public class StorageManager {
    private static StorageManager instance;

    private final List<String> available = new ArrayList<>();
    private final List<String> invalid = new ArrayList<>();

    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    private StorageManager() {
        updateAvailableStorage();
    }

    /** Reads the volumes again, e.g. after a card was put in or taken out. */
    public synchronized void updateAvailableStorage() {
        available.clear();
        invalid.clear();
        for (File appDir : GlobalConfig.getAppContext().getExternalFilesDirs(null)) {
            if (appDir == null) {
                continue;
            }
            // An app dir is <volume>/Android/data/<package>/files: its volume is the part before.
            String path = appDir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            String root = index > 0 ? path.substring(0, index) : path;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDir))) {
                available.add(root);
            } else {
                invalid.add(root);
            }
        }
    }

    /** The mounted volumes. */
    public synchronized List<String> getExternalStorageDirectories() {
        return new ArrayList<>(available);
    }

    /** Volumes that the device knows but that are not mounted for writing. */
    public synchronized List<String> getInvalidExternalStorageDirectories() {
        return new ArrayList<>(invalid);
    }

    public synchronized List<String> getAvailableStorages(boolean includeInvalid) {
        List<String> result = new ArrayList<>(available);
        if (includeInvalid) {
            result.addAll(invalid);
        }
        return result;
    }
}
