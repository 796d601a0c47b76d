package app.download;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.alvatix.premium.dialog.NoEnoughSpaceDialog;

import com.mobiu.downloader.R;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.TextUtil;

/**
 * Says that a folder has too little free space for a download, with the real figures; when the
 * phone itself runs low, the clean-up prompt (NoEnoughSpaceDialog) is offered instead.
 */
public class StorageSpaceDialog {
    public static AlertDialog show(Activity activity, String dir, long neededBytes) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        if (activity instanceof AppCompatActivity && NoEnoughSpaceDialog.showIfNeeded((AppCompatActivity) activity, "from_download")) {
            return null;
        }
        long free = FileUtil.getAvailableBytes(dir);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.storage_space_not_enough)
                .setMessage(activity.getString(R.string.storage_space_needed, dir,
                        TextUtil.formatSizeInfo(neededBytes), TextUtil.formatSizeInfo(free)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
