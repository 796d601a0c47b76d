package app.download;

import android.content.Intent;

/** Finds the file to share and writes the share text into the intent. */
public interface ShareTextLoadable {
    void requestFilePath(String path, Listener listener);

    boolean appendShareText(String packageName, String className, Intent actionIntent, String path);

    void cancelLoading();

    interface Listener {
        void onPathLoaded(boolean cancelled, String path);
    }
}
