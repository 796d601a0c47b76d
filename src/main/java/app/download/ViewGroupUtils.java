/*
 * Chooses an implementation by platform level: API 18 and above uses the Api18 classes, and older
 * versions use the Base classes, both for creating a ViewGroupHelper and for suppressing a
 * ViewGroup's layout.
 */
package app.download;

import android.os.Build;
import android.view.ViewGroup;

public class ViewGroupUtils {

    public static ViewGroupHelper create(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new ViewGroupHelperApi18(viewGroup);
        }

        return ViewGroupHelperBase.create(viewGroup);
    }

    public static void setSuppressed(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ViewGroupSuppressApi18.setSuppressed(viewGroup, suppress);
            return;
        }

        ViewGroupSuppressBase.setSuppressed(viewGroup, suppress);
    }
}
