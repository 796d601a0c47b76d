package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Opens the folder that holds the file in a file manager; where none takes it, the folder is
 * shown.
 */
public class LocationClickListener implements core.SubActionListener {
    private final Context context;
    private final String path;

    public LocationClickListener(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onAction() {
        File folder = new File(path).getParentFile();
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(folder), "resource/folder")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            ShareLayoutInflater.show(folder.getAbsolutePath(), Toast.LENGTH_LONG);
        }
    }
}
