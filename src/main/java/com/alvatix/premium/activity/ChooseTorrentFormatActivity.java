/*
 * Shows a bottom-anchored torrent file dialog for a url, its "from" value, a MovieDetail and a
 * DownloadResource, in an activity that displays nothing else. The values come from saved state or
 * from the launch intent's extras; when there is no url but the intent has a data string, that
 * string is used as the url and from becomes "third_app". If PluginIdentity.TORRENT is not
 * supported, a toast is shown and the activity finishes before any dialog exists. Otherwise a
 * TorrentFilesDialogLayoutImpl receives the values and drives a dialog shown on the first
 * pre-draw, rebuilt by onNewIntent, and closed in two steps through finish and onDismiss.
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

import com.alvatix.plugin.PluginIdentity;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.dialog.layout.TorrentFilesDialogLayoutImpl;
import com.alvatix.premium.movie.model.detail.DownloadResource;
import com.alvatix.premium.movie.model.detail.MovieDetail;
import com.wandoujia.rpc.R;

import app.download.DialogAnimator;
import app.download.Injector;
import app.download.ToastUtil;

public class ChooseTorrentFormatActivity extends BaseSwipeBackActivity
        implements DialogInterface.OnDismissListener {

    /**
     * Content delegate of the current dialog; stays null if onCreate stopped at the plugin check.
     */
    private TorrentFilesDialogLayoutImpl layout;
    /**
     * Null whenever no dialog is up; finish chooses between dismissing it and really closing.
     */
    private AlvatixDialog dialog;
    private String url;
    private String from;
    private MovieDetail movieDetail;
    private DownloadResource resource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.getComponent(this).inject(this);
        overridePendingTransition(0, 0);
        // Saved state wins because onNewIntent may have replaced these fields while getIntent
        // still holds the launch values.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(INTENT_PARAM_MAGNET_URL);
            from = savedInstanceState.getString(INTENT_PARAM_MAGNET_FROM);
            movieDetail = savedInstanceState.getParcelable(INTENT_PARAM_MAGNET_VIDEO_INFO);
            resource = savedInstanceState.getParcelable(INTENT_PARAM_MAGNET_DOWNLOAD_RESOURCE);
        } else {
            Intent intent = getIntent();
            url = intent.getStringExtra(INTENT_PARAM_MAGNET_URL);
            from = intent.getStringExtra(INTENT_PARAM_MAGNET_FROM);
            movieDetail = intent.getParcelableExtra(INTENT_PARAM_MAGNET_VIDEO_INFO);
            resource = intent.getParcelableExtra(INTENT_PARAM_MAGNET_DOWNLOAD_RESOURCE);
        }
        // Opened by another app with a magnet link as the intent data
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(getIntent().getDataString())) {
            // Reached only when neither saved state nor extras gave a url; the flag is put on the
            // launch intent. After recreation url comes back from saved state, so this branch is
            // then skipped.
            getIntent().putExtra(INTENT_PARAM_MAGNET_DOWNLOAD_FROM_THIRD_APP, true);
            from = "third_app";
            url = getIntent().getDataString();
        }
        // With no torrent support, dialog is still null, so finish closes at once; returning here
        // skips the layout and the pre-draw listener, leaving layout null, which onActivityResult
        // checks.
        if (!PluginIdentity.TORRENT.isSupported()) {
            ToastUtil.show(this, R.string.downloading_codec_plugin);
            finish();
            return;
        }
        this.layout = new TorrentFilesDialogLayoutImpl();
        layout.setSourceInfo(url, from, movieDetail, resource);

        // Show the dialog once the content view is about to be drawn
        final View contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // One-shot listener; returning false cancels the current drawing pass while the
                // dialog is requested.
                contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                dialog = showDialog(ChooseTorrentFormatActivity.this, layout, ChooseTorrentFormatActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INTENT_PARAM_MAGNET_URL, url);
        outState.putString(INTENT_PARAM_MAGNET_FROM, from);
        outState.putParcelable(INTENT_PARAM_MAGNET_VIDEO_INFO, movieDetail);
        outState.putParcelable(INTENT_PARAM_MAGNET_DOWNLOAD_RESOURCE, resource);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String newUrl = intent.getStringExtra(INTENT_PARAM_MAGNET_URL);
            String newFrom = intent.getStringExtra(INTENT_PARAM_MAGNET_FROM);
            // The dialog is rebuilt only when url or from changes, and two nulls count as equal.
            // movieDetail and resource then come from the new intent too; the intent data string
            // is not consulted here.
            if (!TextUtils.equals(newUrl, url) || !TextUtils.equals(newFrom, from)) {
                url = newUrl;
                from = newFrom;
                movieDetail = intent.getParcelableExtra(INTENT_PARAM_MAGNET_VIDEO_INFO);
                resource = intent.getParcelableExtra(INTENT_PARAM_MAGNET_DOWNLOAD_RESOURCE);
                // The old dialog is dropped at once before the new layout and dialog replace it.
                if (dialog != null) {
                    dialog.dismissImmediately();
                }
                layout = new TorrentFilesDialogLayoutImpl();
                layout.setSourceInfo(url, from, movieDetail, resource);
                dialog = showDialog(this, layout, this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled; an empty "intent_data_path" or a null
        // layout leaves the layout unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String fileName = data.getStringExtra("intent_data_path");
            if (!TextUtils.isEmpty(fileName) && layout != null) {
                layout.setFileName(fileName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish, so a visible dialog is dismissed before the activity closes.
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field first makes the following finish close the activity rather than
        // dismiss again.
        this.dialog = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a dialog still showing at destruction without going through finish.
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

    private static AlvatixDialog showDialog(Context context, TorrentFilesDialogLayoutImpl layout, DialogInterface.OnDismissListener listener) {
        // The theme comes from the com.mobiu.downloader R class, while the toast text uses the
        // imported R; the dialog reports its dismissal to this activity.
        AlvatixDialog dialog = new AlvatixDialog.Builder(context)
                .setTheme(com.mobiu.downloader.R.style.lz)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setAnimator(new DialogAnimator())
                .setDelegate(layout)
                .setOnDismissListener(listener)
                .setShowName("Torrent Dialog")
                .build();
        dialog.show();
        return dialog;
    }

    private static final String INTENT_PARAM_MAGNET_FROM = "key_magnet_from";
    private static final String INTENT_PARAM_MAGNET_URL = "key_magnet_url";
    private static final String INTENT_PARAM_MAGNET_VIDEO_INFO = "key_magnet_video_info";
    private static final String INTENT_PARAM_MAGNET_DOWNLOAD_RESOURCE = "key_magnet_download_resource";
    private static final String INTENT_PARAM_MAGNET_DOWNLOAD_FROM_THIRD_APP = "download_from_third_app";

    /**
     * Same launch setup as the other choice activity: explicit ACTION_VIEW intent in this package
     * with NEW_TASK, CLEAR_TASK and EXCLUDE_FROM_RECENTS. videoInfo is a MovieDetail stored under
     * the video info key and r under the download resource key.
     */
    public static Intent createIntent(Context context, String url, String from, MovieDetail videoInfo, DownloadResource r, boolean downloadFromThirdApp) {
        Intent intent = new Intent(context, ChooseTorrentFormatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_VIEW);
        int flag = intent.getFlags();
        flag |= Intent.FLAG_ACTIVITY_NEW_TASK;
        flag = flag | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.setFlags(flag);

        intent.putExtra(INTENT_PARAM_MAGNET_URL, url);
        intent.putExtra(INTENT_PARAM_MAGNET_FROM, from);
        intent.putExtra(INTENT_PARAM_MAGNET_DOWNLOAD_RESOURCE, r);
        intent.putExtra(INTENT_PARAM_MAGNET_VIDEO_INFO, videoInfo);
        intent.putExtra(INTENT_PARAM_MAGNET_DOWNLOAD_FROM_THIRD_APP, downloadFromThirdApp);
        return intent;
    }

    /**
     * onCreate calls inject(this) on the component from Injector.getComponent; this interface
     * declares that method for this activity.
     */
    public interface TorrentFormatInjector {

        void inject(ChooseTorrentFormatActivity target);
    }
}
