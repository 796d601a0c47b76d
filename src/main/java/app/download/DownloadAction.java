package app.download;

import android.app.Activity;
import android.os.Environment;

import com.alvatix.premium.dialog.ViewMusicInfoDialogFragment;

/**
 * Shows the music info (tags) of a file, where they can be edited and written back. from names
 * where it was asked for.
 */
public class DownloadAction implements ExecutableAction, core.SubActionListener {
    private final Activity activity;
    private final String path;
    private final String from;

    public DownloadAction(Activity activity, String path, String from) {
        this.activity = activity;
        this.path = path;
        this.from = from;
    }

    /** Tags are written into the files, so the storage must be writable. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Music files whose tags can be shown: MP3 and M4A. */
    public static boolean isDownloadable(String path) {
        String ext = com.wandoujia.base.utils.FileUtil.getFileExtension(path);
        return "mp3".equalsIgnoreCase(ext) || "m4a".equalsIgnoreCase(ext);
    }

    @Override
    public void onAction() {
        execute();
    }

    @Override
    public void execute() {
        if (activity == null || path == null || !new java.io.File(path).isFile()) {
            return;
        }
        StatsReporter.trackEventWithValue("view_music_info", from);
        ViewMusicInfoDialogFragment.show2(activity, -1, path, MusicMetaUtil.readMetadata(path), false);
    }
}
