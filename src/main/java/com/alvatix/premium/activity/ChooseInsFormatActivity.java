/*
 * Shows a bottom-anchored choice dialog for a url, its "from" value and a VideoInfo, in an
 * activity that displays nothing else. The three values come from saved state when there is any,
 * otherwise from the launching intent, and they are written back in onSaveInstanceState. They are
 * passed to a new InsFormatDialogLayoutImpl, which the dialog uses as its delegate; the dialog is
 * shown on the first pre-draw and rebuilt when onNewIntent brings a different url or from. Closing
 * takes two steps: finish dismisses a live dialog, then onDismiss clears it and calls finish
 * again, which really closes the activity.
 */
package com.alvatix.premium.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mobiu.downloader.R;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.dialog.layout.InsFormatDialogLayoutImpl;

import app.download.DialogAnimator;
import app.download.Injector;

public class ChooseInsFormatActivity extends BaseSwipeBackActivity implements DialogInterface.OnDismissListener {

    /**
     * Content delegate of the current dialog; onNewIntent replaces it and onActivityResult passes
     * it the chosen file path.
     */
    private InsFormatDialogLayoutImpl layout;
    /**
     * Null whenever no dialog is up: before the first pre-draw, after onDismiss and after
     * onDestroy; finish branches on it.
     */
    private AlvatixDialog dialog;
    private String url;
    private String from;
    private VideoInfo videoInfo;

    @Override
    protected void onContentReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.getComponent(this).inject(this);
        // Passing 0 for both animations removes the activity's enter transition; finish does the
        // same on exit, so only the dialog's animator is seen.
        overridePendingTransition(0, 0);
        // Saved state wins over getIntent because onNewIntent may have replaced the fields without
        // changing the launch intent, and recreation must keep the newer values.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(INTENT_PARAM_INS_URL);
            from = savedInstanceState.getString(INTENT_PARAM_INS_FROM);
            videoInfo = savedInstanceState.getParcelable(INTENT_PARAM_INS_VIDEO_INFO);
        } else {
            Intent intent = getIntent();
            url = intent.getStringExtra(INTENT_PARAM_INS_URL);
            from = intent.getStringExtra(INTENT_PARAM_INS_FROM);
            videoInfo = intent.getParcelableExtra(INTENT_PARAM_INS_VIDEO_INFO);
        }
        this.layout = new InsFormatDialogLayoutImpl();
        layout.setSourceInfo(url, from, videoInfo);

        // Show the dialog once the content view is about to be drawn
        final View contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run once; returning false cancels the
                // current drawing pass, so drawing resumes with the dialog already requested.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                dialog = showDialog(ChooseInsFormatActivity.this, layout, ChooseInsFormatActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_PARAM_INS_URL, url);
        outState.putString(INTENT_PARAM_INS_FROM, from);
        outState.putParcelable(INTENT_PARAM_INS_VIDEO_INFO, videoInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String newUrl = intent.getStringExtra(INTENT_PARAM_INS_URL);
            String newFrom = intent.getStringExtra(INTENT_PARAM_INS_FROM);
            // The dialog is rebuilt only when url or from changes, and TextUtils.equals counts two
            // nulls as equal. videoInfo is then taken from the new intent along with them.
            if (!TextUtils.equals(newUrl, url) || !TextUtils.equals(newFrom, from)) {
                url = newUrl;
                from = newFrom;
                videoInfo = intent.getParcelableExtra(INTENT_PARAM_INS_VIDEO_INFO);
                // The old dialog is dropped at once before the new layout and dialog replace it.
                if (dialog != null) {
                    dialog.dismissImmediately();
                }
                layout = new InsFormatDialogLayoutImpl();
                layout.setSourceInfo(url, from, videoInfo);
                dialog = showDialog(this, layout, this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled; the path comes in the "intent_data_path"
        // extra, and an empty path or a null layout leaves the layout unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String fileName = data.getStringExtra("intent_data_path");
            if (!TextUtils.isEmpty(fileName) && layout != null) {
                layout.setFileName(fileName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish, so a visible dialog is dismissed first instead of the activity
        // closing under it.
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field first makes the following finish take its closing branch instead of
        // dismissing again.
        this.dialog = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a dialog still showing when the activity is destroyed, without going through
        // finish.
        if (dialog != null) {
            dialog.dismissImmediately();
            dialog = null;
        }
    }

    @Override
    public void finish() {
        // With a dialog up this only asks it to dismiss; the activity closes once onDismiss clears
        // the field and calls finish again.
        if (dialog != null) {
            dialog.dismiss();
        } else {
            overridePendingTransition(0, 0);
            super.finish();
        }
    }

    private static AlvatixDialog showDialog(Context context, InsFormatDialogLayoutImpl layout, DialogInterface.OnDismissListener listener) {
        // Bottom-gravity dialog, cancelable by back or an outside touch, whose dismissal is
        // reported to the listener passed in, which is this activity.
        AlvatixDialog dialog = new AlvatixDialog.Builder(context)
                .setTheme(R.style.lz)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setAnimator(new DialogAnimator())
                .setDelegate(layout)
                .setOnDismissListener(listener)
                .setShowName("Ins Format Dialog")
                .build();
        dialog.show();
        return dialog;
    }

    private static final String INTENT_PARAM_INS_FROM = "key_ins_from";
    private static final String INTENT_PARAM_INS_URL = "key_ins_url";
    private static final String INTENT_PARAM_INS_VIDEO_INFO = "key_ins_video_info";
    private static final String INTENT_PARAM_INS_DOWNLOAD_FROM_THIRD_APP = "download_from_third_app";

    /**
     * Builds an explicit ACTION_VIEW intent limited to this app's package; the flags end as
     * NEW_TASK, CLEAR_TASK and EXCLUDE_FROM_RECENTS, so any existing task is cleared and the new
     * one stays out of recents.
     */
    public static Intent createIntent(Context context, String url, String from, VideoInfo videoInfo, boolean downloadFromThirdApp) {
        Intent intent = new Intent(context, ChooseInsFormatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        int flag = intent.getFlags();
        flag |= Intent.FLAG_ACTIVITY_NEW_TASK;
        flag = flag | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.setFlags(flag);

        intent.putExtra(INTENT_PARAM_INS_URL, url);
        intent.putExtra(INTENT_PARAM_INS_FROM, from);
        intent.putExtra(INTENT_PARAM_INS_VIDEO_INFO, videoInfo);
        intent.putExtra(INTENT_PARAM_INS_DOWNLOAD_FROM_THIRD_APP, downloadFromThirdApp);
        return intent;
    }

    /**
     * onCreate calls inject(this) on the component from Injector.getComponent; this interface
     * declares that method for this activity.
     */
    public interface InsFormatInjector {

        void inject(ChooseInsFormatActivity target);
    }
}
