/*
 * Shows a dialog with a single-line text box; on OK the trimmed name goes to create, which checks
 * it and makes the folder under parentDir. The listener is told only on success; each failure
 * shows a toast naming the reason instead.
 */
package app.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.mobiu.downloader.R;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;

import java.io.File;

/**
 * Asks for a name and creates that folder in the given one.
 */
public class CreateFolderDialog {
    public interface Listener {
        void onFolderCreated();
    }

    private final Activity activity;
    private final String parentDir;
    private final Listener listener;

    public CreateFolderDialog(Activity activity, String parentDir, Listener listener) {
        this.activity = activity;
        this.parentDir = parentDir;
        this.listener = listener;
    }

    public void show() {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setId(R.id.create_folder_name);
        new SimpleMaterialDesignDialog.Builder(activity)
                .setTitle(R.string.create_folder)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so surrounding spaces neither count as a name nor end up in the
                        // folder's name.
                        create(input.getText().toString().trim());
                    }
                })
                .show();
    }

    /** Creates the folder; says why when the name is not usable or the folder can't be made. */
    void create(String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, R.string.file_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A name is usable only if FileNames.toFileName returns it unchanged; any other name is
        // refused, not rewritten.
        if (!name.equals(FileNames.toFileName(name))) {
            Toast.makeText(activity, R.string.file_name_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(parentDir, name);
        // An existing entry of that name, folder or file, is reported and not reused, so the
        // listener hears only of folders that were just made.
        if (dir.exists()) {
            Toast.makeText(activity, R.string.file_name_exists, Toast.LENGTH_SHORT).show();
        } else if (!dir.mkdirs()) {
            Toast.makeText(activity, R.string.create_folder_failed, Toast.LENGTH_SHORT).show();
        } else {
            listener.onFolderCreated();
        }
    }
}
