package app.download;

import android.app.Activity;

import com.alvatix.premium.views.CommonPopupView;
import com.wandoujia.base.utils.RxBus;

/**
 * Ends a share sheet that was left for the system share: the sheet's close event (1067) is sent,
 * its listener is told, and a sheet that closes with its screen finishes that screen.
 */
public final class ShareDismissHelper {
    private ShareDismissHelper() {
    }

    public static void dismiss(Activity activity, String source, boolean closeByFinishEvent,
                               CommonPopupView.PopupListener listener) {
        RxBus.getInstance().send(1067, source);
        if (listener != null) {
            listener.onPopupDismissed();
        }
        if (closeByFinishEvent && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
