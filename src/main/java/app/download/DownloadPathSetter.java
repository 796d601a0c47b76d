package app.download;

import android.app.Activity;
import android.content.Intent;

import com.alvatix.premium.configs.Config;

/**
 * Ends the folder picker with the chosen folder as its result, and makes it the default download
 * folder when asked to.
 */
public class DownloadPathSetter {
    private final Activity activity;
    private final String path;
    private final boolean makeDefault;

    public DownloadPathSetter(Activity activity, String path, boolean makeDefault) {
        this.activity = activity;
        this.path = path;
        this.makeDefault = makeDefault;
    }

    public void execute() {
        if (makeDefault) {
            Config.setRootDir(path);
        }
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("intent_data_path", path));
        activity.finish();
    }
}
