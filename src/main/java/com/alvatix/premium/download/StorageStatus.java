/*
 * Shows how full the configured root directory's storage is, in an app bar with a progress bar and
 * "used/total" GB text, and expands that bar when more than 90% is used. The constructor looks up
 * the views, sets itself as click listener on one of them, and observes the host activity's
 * lifecycle when that activity is an AppCompatActivity, so each resume calls updateVisibility.
 * updateVisibility either collapses and hides the bar or shows it and refreshes the figures.
 * updateStorageInfo passes its numbers to updateProgress and then to updateStorageText, which set
 * usedRatio and storageText for onClick to report. showCleanTooltip expands the bar and shows a
 * tooltip on the main thread.
 */
package com.alvatix.premium.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.utils.tooltip.SnapTooltip;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import java.io.File;
import java.util.Locale;

import app.download.StoragePathHelper;
import app.download.TooltipState;

public class StorageStatus implements View.OnClickListener ,LifecycleObserver{
    private View rootView;
    private ImageView icon;
    private AppBarLayout appBarLayout;
    private TextView storageTextView;
    private ProgressBar progressBar;
    private float usedRatio;
    private String storageText;
    private boolean isInternalStorage = true;
    /**
     * The hide is posted instead of run at once, so it happens after the collapse requested just
     * before it. The visible branch of updateVisibility removes it if it is still pending.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            appBarLayout.setVisibility(View.GONE);
        }
    };

    public StorageStatus(View root){
        rootView = root;
        icon = (ImageView) root.findViewById(R.id.icon);
        progressBar = (ProgressBar)root.findViewById(com.mobiu.downloader.R.id.v_);
        appBarLayout = (AppBarLayout)root.findViewById(com.mobiu.downloader.R.id.a5m);
        storageTextView = (TextView)root.findViewById(com.mobiu.downloader.R.id.wz);
        root.findViewById(com.mobiu.downloader.R.id.a8k).setOnClickListener(this);
        Activity activity = SystemUtil.getActivityFromView(root);
        // Only an AppCompatActivity host gets ON_RESUME refreshes. For any other host, the figures
        // change only when updateVisibility is called directly.
        if (activity != null && activity instanceof AppCompatActivity){
            ((AppCompatActivity) activity).getLifecycle().addObserver(this);
        }
    }

    public void updateVisibility(){
        if (!SystemUtil.isYoutubeContent(PhoenixApplication.getInstance())) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(hideRunnable);
        } else {
            appBarLayout.removeCallbacks(hideRunnable);
            appBarLayout.setVisibility(View.VISIBLE);
            updateStorageInfo();
        }
    }

    public void setAppBarExpanded(boolean expanded, boolean animate){
        appBarLayout.setExpanded(expanded, animate);
    }

    private void updateStorageInfo() {
        String path = Config.getRootDir();
        // The whole root view is hidden when the configured root is just the file separator.
        rootView.setVisibility(!TextUtils.equals(path, File.separator) ? View.VISIBLE : View.GONE);
        isInternalStorage = FileUtil.isExternalFile(rootView.getContext(), path);
        icon.setImageResource(StoragePathHelper.getStorageIcon(isInternalStorage ? 0 : 1));
        long total = isInternalStorage? SystemUtil.getTotalExternalMemorySize() : FileUtil.getAllBytes(path);
        // Used space is total minus available, taken from the same source that isInternalStorage
        // picked for the total.
        long used = total - (isInternalStorage ? SystemUtil.getAvailableExternalStorage() : FileUtil.getAvailableBytes(path));
        // A negative result, such as available space reported larger than the total, is clamped to
        // 0.
        if (used < 0) used = 0;
        updateProgress(total, used);
        updateStorageText(total, used);
    }

    // Shows the used and total space as "used/total" in GB
    @SuppressLint("SetTextI18n")
    private void updateStorageText(double total, double used) {
        // This is 1073741824 bytes. For example, 5368709120 used bytes become "5.00GB", and the
        // result reads like "5.00GB/32.00GB".
        double giga = 1024 * 1024 * 1024;
        String totalText = String.format(Locale.US, "%.2fGB", total / giga);
        storageText = String.format(Locale.US, "%.2fGB", used / giga) + "/" + totalText;
        storageTextView.setText(storageText);
    }

    private void updateProgress(long total, float used) {
        // This uses float division. For example, 29 GB used of 32 GB gives 0.906, which is above
        // 0.9. That selects the red drawable and expands the bar.
        usedRatio = used / total;
        boolean isLowStorage = usedRatio > 0.9f;
        int drawableIcoRes = isLowStorage ? R.drawable.progress_horizontal_red : R.drawable.progress_horizontal_common;
        appBarLayout.setExpanded(isLowStorage);
        try {
            Drawable drawable = ContextCompat.getDrawable(PhoenixApplication.getInstance(), drawableIcoRes);
            progressBar.setProgressDrawable(drawable);
        } catch (Resources.NotFoundException e) {
            // If the drawable cannot be found, the error goes to
            // ProductionEnv.throwExceptForDebugging, and the progress value below is still set.
            ProductionEnv.throwExceptForDebugging(e);
        }
        // The cast truncates, so a ratio of 0.906 becomes 90.
        int progress = (int) (usedRatio * 100);
        progressBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == com.mobiu.downloader.R.id.a8k){
            NavigationManager.openCleanSettings(v.getContext());
            // usedRatio and storageText hold whatever the last updateStorageInfo computed. Before
            // any refresh they are 0 and null.
            int percent = (int) (usedRatio * 100);
            new ReportPropertyBuilder()
                    .setEventName("Click")
                    .setAction("clean_up_button")
                    .setProperty("storage_used_percent", percent)
                    .setProperty("extra_info", "isInternalStorage:" + isInternalStorage)
                    .setProperty("status", storageText)
                    .reportEvent();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        updateVisibility();
    }

    public void showCleanTooltip() {
        // This is the same check that makes updateVisibility show the bar, so the tooltip is only
        // offered while the bar can be visible.
        if (!SystemUtil.isYoutubeContent(PhoenixApplication.getInstance())) return;

        PhoenixApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The canShow check runs when the posted task runs, not when it is posted.
                if (!TooltipState.canShow(SnapTooltip.CLEAN_STORAGE.id)) return;

                appBarLayout.setExpanded(true, true);
                SnapTooltip.CLEAN_STORAGE.
                        showDelayed(SystemUtil.getActivityFromView(appBarLayout),
                                appBarLayout);
            }
        });
    }
}
