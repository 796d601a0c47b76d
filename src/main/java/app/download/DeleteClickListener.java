package app.download;

import android.content.Context;

import core.SubActionListener;

/**
 * "Delete file" (mode 1): the file and its library row go. "Delete" (mode 2): only the row goes,
 * the file stays on disk.
 */
public class DeleteClickListener implements SubActionListener {
    private final Context context;
    private final long id;
    private final String path;
    private final int mode;

    public DeleteClickListener(Context context, long id, String path, int mode) {
        this.context = context;
        this.id = id;
        this.path = path;
        this.mode = mode;
    }

    @Override
    public void onAction() {
        boolean done = mode == 1 ? MediaFileUtil.deleteFile(path, false) : MediaFileUtil.deleteMediaRecord(path);
        if (!done) {
            ToastUtil.show(context.getResources().getQuantityString(
                    com.wandoujia.rpc.R.plurals.tip_delete_file_fail, 1, 1), android.widget.Toast.LENGTH_SHORT);
        }
    }
}
