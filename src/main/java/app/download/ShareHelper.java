package app.download;

import android.app.Activity;

import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl;
import com.alvatix.premium.share.view.SysShareDialogLayoutImpl;
import com.wandoujia.rpc.R;

/** Shares the app itself: its store link, to any app that takes text. */
public final class ShareHelper {
    private ShareHelper() {
    }

    /** from names the place that shares; closeOnStop closes the pages when that screen stops. */
    public static void share(Activity activity, String from, boolean closeOnStop) {
        ShareTargets.reportShowEvent(from, AbsShareDialogLayoutImpl.ShareType.TYPE_ALVATIX,
                SharePopupFragment.DialogType.DIALOG_TYPE_SYSTEM);
        new AlvatixDialog.Builder(activity)
                .setNeedCloseOnStop(closeOnStop)
                .setDelegate(new SysShareDialogLayoutImpl(ShareTargets.getShareTargetsWithoutCopy(activity),
                        activity.getString(R.string.share_alvatix), AbsShareDialogLayoutImpl.defaultShareUrl, from))
                .build()
                .show();
    }
}
