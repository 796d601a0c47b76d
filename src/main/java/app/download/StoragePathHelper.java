/*
 * Splits a directory path into display segments relative to the first matching storage root, and
 * maps storage type codes to icons.
 */
package app.download;

import android.text.TextUtils;
import android.util.Pair;

import com.alvatix.util.ProductionEnv;
import com.wandoujia.rpc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePathHelper {
    public static List<String> getPathSegments(String curDir, List<Pair<String, Integer>> rootDirs) {
        List<String> segments = new ArrayList<>();
        // The separator is always the first segment, so the list is never empty; for curDir "/" it
        // is the only one.
        segments.add(File.separator);
        if (File.separator.equals(curDir)) {
            return segments;
        }

        String leftDirs = null;
        // The first root that prefixes curDir wins, so list order matters when roots nest; empty
        // roots are skipped.
        for (Pair<String, Integer> item : rootDirs) {
            final String rootStr = item.first;
            if (TextUtils.isEmpty(rootStr)) {
                continue;
            }
            if (curDir.startsWith(item.first)) {
                // The +1 skips the separator after the root. Example: root "/storage/emulated/0"
                // and curDir "/storage/emulated/0/Download/a" give "/", "storage/emulated/0",
                // "Download", "a"; when curDir equals the root, the remainder is empty.
                int index = rootStr.length() + 1;
                if (index > curDir.length()) {
                    leftDirs = "";
                } else {
                    leftDirs = curDir.substring(index);
                }
                segments.add(rootStr.startsWith(File.separator) ? rootStr.substring(1) : rootStr);
                break;
            }
        }
        if (leftDirs == null) {
            // With no matching root, only the separator segment is returned, and the case is
            // reported to ProductionEnv.
            ProductionEnv.throwExceptForDebugging(new IllegalStateException("no suitable root storage, curDir = " + curDir));
            leftDirs = "";
        }
        // Empty pieces from doubled or trailing separators are dropped below.
        String[] items = leftDirs.split(File.separator);
        if (items.length > 0) {
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    segments.add(item);
                }
            }
        }
        return segments;
    }

    public static int getStorageIcon(int storageType) {
        // Codes 1 and 3 share the SD card icon; 2 and any other code get the folder icon.
        switch (storageType) {
            case 0:
                return R.drawable.ic_storage_phone;
            case 1:
                return R.drawable.ic_storage_sd_card;
            case 3:
                return R.drawable.ic_storage_sd_card;
            case 4:
                return R.drawable.ic_download_path_back;
            default:
                return R.drawable.ic_download_path_folder;
        }
    }
}
