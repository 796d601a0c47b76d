/*
 * Shows a popup for choosing a video's download format, then starts the download in the chosen
 * format. A Builder collects the fragment manager, URL, video info and tracking fields, and
 * build() copies them into a new fragment. show() then adds it to the fragment manager under the
 * tag "choose_format". Once the host activity is created, the fragment locks portrait, opens the
 * popup view and starts extraction; extraction callbacks and onResume go through refreshState to
 * redraw the status and format list. Tapping a format opens a download-path panel with a
 * DownloadCallback, whose onDownload leads to startDownload, which checks free space before
 * handing off to FileNames.download.
 */
package com.alvatix.premium.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobiu.downloader.R;
import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.extractor.pluginlib.youtube.YoutubeCodec;
import com.alvatix.plugin.PluginIdentity;
import com.alvatix.premium.activity.ChooseDownloadPathActivity;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.app_guide_tnb.AppGuideDialogPresenter;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.choose_format.ChooseFormatABTestHelper;
import com.alvatix.premium.dialog.choose_format.ChooseFormatExtractTaskWrapper;
import com.alvatix.premium.dialog.choose_format.ChooseFormatListViewHolder;
import com.alvatix.premium.dialog.choose_format.ChooseFormatLogger;
import com.alvatix.premium.views.CommonPopupView;
import com.alvatix.premium.views.PlaybackControlPopupFragment;
import com.alvatix.taskManager.FfmpegTaskScheduler;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.config.GlobalConfig;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.InputMethodHelper;
import com.wandoujia.base.utils.InputMethodUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SystemUtil;

import java.io.File;

import app.download.DownloadPathPanel;
import app.download.SecretFileUtil;
import app.download.TooltipState;
import app.download.VideoInfoExtractTask;
import app.download.VideoPlayerProvider;
import app.download.VideoUrlUtil;
import app.download.FileNames;
import app.download.DensityUtil;
import app.download.BackPressListener;
import app.download.FlyIconAnimator;
import app.download.PopupHelper;
import app.download.AfterDownloadGuide;
import app.download.StorageSpaceDialog;
import app.download.DownloadRecommendHelper;
import app.download.FormatAdapter;
import app.download.ExtractStatusView;
import app.download.FormatPanelController;
import app.download.FfmpegRequiredPopup;
import app.download.DefaultDownloadHost;
import app.download.DownloadHost;
import app.download.FormatUsageRecorder;

/**
 * Serves both as the host's back-press listener and as the extraction listener that the task
 * wrapper receives through its constructor.
 */
public class ChooseFormatPopupFragment extends PlaybackControlPopupFragment
        implements BackPressListener, VideoInfoExtractTask.Listener {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes that must stay free beyond the format size; a 50 MiB
     * format therefore needs more than 60 MiB available.
     */
    private static final long MIN_INTERNAL_AVAILABLE_SPACE = 10 * 1024 * 1024;

    private ExtractStatusView formatController;
    private FormatPanelController formatPanel;
    /**
     * Handles taps on format rows by opening the download-path panel for the tapped format, so the
     * download itself starts later from DownloadCallback.onDownload.
     */
    FormatAdapter.Listener formatClickListener = new FormatAdapter.Listener() {
        @Override
        public void onFormatClick(View view, int position, Format format, boolean playOnEnd) {
            // activity is non-null only between onCreate and onDestroy, so taps that arrive after
            // teardown are ignored.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // refreshState writes the resolved info back into the wrapper, so a row tapped after
            // the list was bound reads it here; getTitle below needs it to be non-null.
            VideoInfo videoInfo = extractTaskWrapper.getVideoInfo();
            DownloadCallback downloadCallback = new DownloadCallback(view, videoInfo, format, playOnEnd);
            formatPanel.showDownloadPath(format, videoInfo.getTitle(), downloadCallback);
            if (logger != null) {
                logger.reportSelectPath();
            }
            abTestHelper.setState(ChooseFormatABTestHelper.State.PRE_DOWNLOAD);
        }

        // Returns the host activity, which is null while the fragment is detached.
        @Override
        public Context getContext() {
            return getActivity();
        }

        @Override
        public void onItemSelected(int position) {
        }
    };
    /**
     * Set in onCreate and cleared in onDestroy; onFormatClick and refreshState use it as their
     * liveness check.
     */
    private Activity activity;

    /**
     * Redraws only when restartExtract reports that a new extraction was started.
     */
    ExtractStatusView.RetryListener extractListener = new ExtractStatusView.RetryListener() {
        @Override
        public void onRetry() {
            if (extractTaskWrapper.restartExtract()) {
                refreshState();
            }
        }
    };

    private View rootView;
    private ChooseFormatListViewHolder listViewHolder;
    private AppGuideDialogPresenter guidePresenter;

    /**
     * Created at field initialisation so applyBuilder can configure it before any view exists.
     */
    private ChooseFormatABTestHelper abTestHelper = new ChooseFormatABTestHelper();
    /**
     * Receives this fragment as its listener, so extraction results come back through
     * onExtractFailed and onExtractSucceeded.
     */
    private ChooseFormatExtractTaskWrapper extractTaskWrapper = new ChooseFormatExtractTaskWrapper(this);

    /**
     * Copied from Builder.keepOpen; when false, animateFormatIcon skips the flying icon.
     */
    private boolean showTabIcon = true;
    /**
     * Toggled by DownloadCallback.onOverwriteChanged; when true, downloadFormat puts files in the
     * secret directory instead of the chosen path.
     */
    private boolean hideFromMedia;
    private int containerId = R.id.gi;
    /**
     * Zero while the keyboard is hidden; any positive value delays dismiss until the keyboard has
     * gone.
     */
    private int keyboardHeight;
    /**
     * Calls the plain dismiss, skipping the keyboard wait, so it can be queued to run once the
     * keyboard is hidden.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissInternal();
        }
    };

    private ChooseFormatLogger logger;
    private String sourceTag;

    /**
     * -1 means the builder gave no orientation; onActivityCreated then stores the host's current
     * one, and onDestroy restores whichever value is held here.
     */
    private int requestedOrientation;
    /**
     * Comes only from the Builder; show() needs it, so the fragment must be created through
     * build().
     */
    private FragmentManager fragmentManager;

    private boolean isShowing = false;
    /**
     * Set in onAttach and, unlike activity, never cleared in onDestroy; the hosts of the keyboard,
     * storage, guide and recommend dialogs come from it.
     */
    private Activity hostActivity;

    /**
     * Looks up the tag that show() uses; a fragment that is added but not visible counts as not
     * showing.
     */
    public static boolean isChooseFormatShowing(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("choose_format");
        return fragment != null && fragment.isVisible();
    }

    /**
     * Returns null without showing in three cases: a restricted URL while restriction is enabled,
     * a destroyed fragment manager, or video info that is present but invalid. Null info passes,
     * because extraction will fetch it.
     */
    public ChooseFormatPopupFragment show() {
        if (VideoUrlUtil.isRestrictedUrl(extractTaskWrapper.getContentUrl())
                && VideoUrlUtil.isRestrictionEnabled(PhoenixApplication.getAppContext())) {
            return null;
        }
        if (fragmentManager.isDestroyed()) {
            return null;
        }

        VideoInfo videoInfo = extractTaskWrapper.getVideoInfo();
        if (videoInfo != null && !videoInfo.isValid()) {
            logger.reportInvalidVideo(videoInfo);
            return null;
        }

        // Marks the tooltip as shown and commits the popup, then schedules the ffmpeg task with
        // the application context.
        TooltipState.markShown();
        showPopup(fragmentManager.beginTransaction(), "choose_format");
        isShowing = true;
        FfmpegTaskScheduler.schedule(PhoenixApplication.getAppContext());
        return this;
    }

    /**
     * initBundle runs before setArguments, so the fragment always gets a non-null Bundle. The
     * builder's tag (the action URL) becomes both the wrapper's content URL and the logger's tag,
     * and quality becomes sourceTag.
     */
    private void applyBuilder(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        setPopupListener(builder.popupListener);
        extractTaskWrapper.setContentUrl(builder.tag);
        extractTaskWrapper.setExtractTask(builder.callback);
        extractTaskWrapper.setVideoInfo(builder.videoInfo);
        showTabIcon = builder.keepOpen;
        containerId = builder.containerId;
        sourceTag = builder.quality;
        requestedOrientation = builder.requestedOrientation;
        abTestHelper.setExitOnDone(builder.exitOnDone);
        logger = new ChooseFormatLogger(abTestHelper, builder.tag, builder.title, builder.videoId, builder.uploaderName, builder.sourceUrl,
                builder.thumbnailUrl, builder.jumpFrom, builder.pageUrl, sourceTag);
        setShowDirectly(builder.showDirectly);
        initBundle(builder);
        setArguments(builder.arguments);
    }

    /**
     * Creates the Bundle only when setPosition has not already made one, so a stored "pos" value
     * is kept.
     */
    private void initBundle(Builder builder) {
        if (builder.arguments == null) {
            builder.arguments = new Bundle();
        }
    }

    /**
     * The logger and the extraction wrapper follow this fragment's lifecycle as observers. A
     * missing logger, as on an instance not built through the Builder, raises a debug-only
     * exception and skips that observer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (logger == null) {
            ProductionEnv.throwExceptForDebugging(new RuntimeException("Choose format: logger is null"));
        } else {
            getLifecycle().addObserver(logger);
        }
        getLifecycle().addObserver(extractTaskWrapper);
    }

    /**
     * Hides the keyboard through hostActivity before the parent's dismissal handling runs.
     */
    @Override
    public void onPopupDismissed() {
        InputMethodUtil.hideInputMethod(hostActivity);
        super.onPopupDismissed();
        isShowing = false;
    }

    /**
     * Either path ends in dismissInternal; the panel runs dismissTask only once it sees the
     * keyboard hidden.
     */
    @Override
    public void dismiss() {
        // Wait for the keyboard to hide before dismissing
        if (keyboardHeight > 0 && formatPanel != null) {
            formatPanel.runAfterKeyboardHidden(dismissTask);
        } else {
            dismissTask.run();
        }
    }

    protected void dismissInternal() {
        super.dismiss();
    }

    /**
     * activity is cleared first so late callbacks stop, while getActivity can still return the
     * host. The host gets back the saved orientation, and playback resumes when the host supplies
     * a player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(requestedOrientation);
            if (getActivity() instanceof VideoPlayerProvider
                    && ((VideoPlayerProvider) getActivity()).getPlayer() != null) {
                ((VideoPlayerProvider) getActivity()).getPlayer().restorePlayback();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /**
     * Show choose format dialog
     */
    public void showChooseFormat() {
        // Tells the panel whether the keyboard is up, then resets the A/B state to CHOOSE_FORMAT;
        // DownloadCallback.onPanelClick returns to the list this way.
        formatPanel.showFormatList(keyboardHeight > 0);
        abTestHelper.setState(ChooseFormatABTestHelper.State.CHOOSE_FORMAT);
    }

    /**
     * The A/B helper inflates the root view. The list holder, status view, panel controller and
     * guide presenter are then built on that view, and the keyboard and key listeners are added
     * last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = abTestHelper.createView(this, getActivity(), inflater, container, savedInstanceState);
        rootView.findViewById(R.id.wq);
        listViewHolder = new ChooseFormatListViewHolder(rootView, formatClickListener, abTestHelper);
        getLifecycle().addObserver(listViewHolder);
        formatController = new ExtractStatusView(rootView, extractListener);
        formatPanel = new FormatPanelController(this, rootView, getPopupView(), abTestHelper);
        guidePresenter = new AppGuideDialogPresenter(inflater.getContext(), extractTaskWrapper.getContentUrl());
        getArguments();
        setupInputMethodListener();
        setupKeyListener();
        return rootView;
    }

    private void setupInputMethodListener() {
        InputMethodHelper.assistFragment(this, new InputMethodHelper.OnInputMethodListener() {
            @Override
            public void onInputMethodStatusChanged(Rect visibleArea, boolean visible) {
                // keyboardHeight takes the visible area's height while the keyboard shows and 0
                // once it hides. dismiss and showChooseFormat treat any positive value as the
                // keyboard being up.
                int height = visible ? visibleArea.height() : 0;
                // Runs before keyboardHeight is updated, so the field still holds the previous
                // height at that point.
                onKeyboardVisibilityChanged(height, visible);
                if (keyboardHeight != height) {
                    keyboardHeight = height;
                }
            }
        });
    }

    /**
     * Only the ACTION_DOWN of the back key is handled; its ACTION_UP and every other key fall
     * through with false.
     */
    private void setupKeyListener() {
        getPopupView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return handleBackPress();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Every path returns true, so the back press is always consumed. The A/B helper gets the first
     * chance, then the popup view is closed unless it is already closing. Exceptions are raised
     * only in debug builds.
     */
    private boolean handleBackPress() {
        try {
            if (abTestHelper.onBackPressed(ChooseFormatPopupFragment.this)) {
                return true;
            }

            if (getPopupView() == null) {
                return true;
            }
            if (!getPopupView().isClosing()) {
                getPopupView().close();
            }
        } catch (Exception e) {
            ProductionEnv.throwExceptForDebugging(e);
            return true;
        }
        return true;
    }

    private void onKeyboardVisibilityChanged(int height, boolean visible) {
    }

    /**
     * A saved orientation is recorded only when the builder left -1. Portrait is then forced,
     * which onConfigurationChanged depends on. Extraction starts after the views exist because its
     * callbacks use formatController and listViewHolder.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            if (-1 == requestedOrientation) {
                requestedOrientation = getActivity().getRequestedOrientation();
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getPopupView().open();
        extractTaskWrapper.startExtract();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the UI back in line with the current extraction state on every resume, for
        // example after returning from the path chooser.
        refreshState();
    }

    /**
     * refreshState shows the failed state first; the A/B state is then reset to the format choice.
     */
    @Override
    public void onExtractFailed() {
        refreshState();
        abTestHelper.setState(ChooseFormatABTestHelper.State.CHOOSE_FORMAT);
    }

    @Override
    public void onExtractSucceeded() {
        // A successful extraction shows the formats.
        refreshState();
    }

    /**
     * The status view gets the pair (has info, task running). For example, cached info during a
     * running task gives (true, true): nothing is reported, but the list is still bound.
     * Visibility is updated even when the info is null, and the resolved info is stored back for
     * onFormatClick.
     */
    private void refreshState() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        VideoInfo videoInfo = extractTaskWrapper.resolveVideoInfo();
        abTestHelper.onVideoInfoLoaded(this, videoInfo);
        boolean hasVideoInfo = videoInfo != null;
        boolean inProgress = extractTaskWrapper.isTaskRunning();
        formatController.update(hasVideoInfo, inProgress);
        if (logger != null) {
            // Formats are reported as shown once the task is done and info is available.
            if (!inProgress && hasVideoInfo) {
                logger.reportFormatsShown();
            }
        }
        listViewHolder.updateVisibility(videoInfo);
        if (hasVideoInfo) {
            extractTaskWrapper.setVideoInfo(videoInfo);
            listViewHolder.bind(activity, videoInfo);
        }
    }

    /**
     * fromToast receives the callback's keepOpen value. The free-space check decides between the
     * storage dialog and the actual download.
     */
    private void startDownload(View view, VideoInfo videoInfo,
                               Format format, String path, String extraName, boolean fromToast, boolean apply) {
        boolean show = Config.shouldShowEnablePushDialog();
        if (show) {
            int message = com.wandoujia.rpc.R.string.allow_push_notifications_for_downloads;
            EnablePushPermissionDialog.newInstance(message)
                    .show(getFragmentManager(), "enable_push");
            // Records when the push dialog was shown, so the Config check above can limit how
            // often it appears.
            Config.setEnablePushDialogTime(System.currentTimeMillis());
        }

        // Stays 0 if the directory cannot be created, which always leads to the storage dialog.
        long availableSpace = 0;
        if (Config.ensureDirExists(path)) {
            availableSpace = FileUtil.getAvailableBytes(path);
        }
        long needSize = format.getSize();
        // Uses <=, so a 100 MiB format with exactly 110 MiB free still shows the dialog; a size of
        // 0 needs just over 10 MiB.
        if (availableSpace <= needSize + MIN_INTERNAL_AVAILABLE_SPACE) {
            StorageSpaceDialog.show(hostActivity, path, needSize + MIN_INTERNAL_AVAILABLE_SPACE);
        } else {
            FileNames.download(videoInfo, format, path, extraName, sourceTag, fromToast, apply);
            FormatUsageRecorder.record(format);
            animateFormatIcon(view, format.isAudio());
            abTestHelper.onDownloadStarted(this, extraName);
            LocalBroadcastManager.getInstance(PhoenixApplication.getAppContext())
                    .sendBroadcast(new Intent("event.download_started"));
            logger.reportDownload(videoInfo, format,
                    formatPanel.getFileNameIfChanged(), formatPanel.getSelectedDir());
            // The host activity supplies the guide and recommend policy when it implements
            // DownloadHost; otherwise the defaults apply.
            DownloadHost downloadHost = new DefaultDownloadHost();
            if (activity != null && activity instanceof DownloadHost) {
                downloadHost = (DownloadHost) activity;
            }
            if (downloadHost.shouldShowDownloadGuide()) {
                AfterDownloadGuide.show(hostActivity);
            }
            // Skipped when this call already showed the push dialog. The app guide takes priority
            // over the download recommendation.
            if (downloadHost.shouldShowRecommend() && !show) {
                if (guidePresenter != null && guidePresenter.shouldShow()) {
                    guidePresenter.show(getActivity());
                } else {
                    DownloadRecommendHelper.show(hostActivity, format);
                }
            }
        }

    }

    /**
     * Built on the application context, so it works without an attached activity. It is placed at
     * the bottom with an 82 dp offset.
     */
    public void showStartDownloadToast(String fileName) {
        Context application = PhoenixApplication.getAppContext();
        final Toast toast = Toast.makeText(application,
                application.getString(com.wandoujia.rpc.R.string.toast_start_downloading, fileName),
                Toast.LENGTH_LONG);
        final int toastMargin = DensityUtil.dpToPx(PhoenixApplication.getAppContext(), 82);
        toast.setGravity(Gravity.BOTTOM, 0, toastMargin);
        toast.show();
    }

    /**
     * Finds the row's audio or video icon among the tapped view's siblings by tag and flies it
     * toward containerId. It stops when the view is detached, the icon is missing, there is no
     * activity, or showTabIcon is false.
     */
    private void animateFormatIcon(View view, boolean isMp3) {
        if (view == null
                || view.getParent() == null
                || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        ImageView imageView;
        if (isMp3) {
            imageView = (ImageView) parent.findViewWithTag("audio_icon");
        } else {
            imageView = (ImageView) parent.findViewWithTag("video_icon");
        }
        if (imageView == null || getActivity() == null || !showTabIcon) {
            return;
        }
        FlyIconAnimator.with(imageView, getActivity())
                .target(containerId)
                .start();
    }

    /**
     * Delegates to handleBackPress, so the host always sees the press as consumed.
     */
    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }


    /**
     * Defaults: jumpFrom is "jump_from_native", and requestedOrientation is -1, meaning the host's
     * current orientation is kept.
     */
    public static final class Builder {

        private FragmentManager fragmentManager;
        private String tag;
        private CommonPopupView.PopupListener popupListener;
        private VideoInfoExtractTask callback;
        private VideoInfo videoInfo;
        private String title;
        private String videoId;
        private String uploaderName;
        private String sourceUrl;
        private String thumbnailUrl;
        private String pageUrl;
        private String quality;
        private boolean keepOpen;
        private int containerId = R.id.gi;
        private boolean showDirectly;
        private boolean exitOnDone;
        private String jumpFrom = "jump_from_native";
        private int requestedOrientation = -1;
        private Bundle arguments;

        /**
         * actionUrl becomes tag, which applyBuilder uses as both the content URL and the logger
         * tag.
         */
        public Builder(FragmentManager fragmentManager, String actionUrl) {
            this.fragmentManager = fragmentManager;
            this.tag = actionUrl;
        }

        public Builder setPopupListener(CommonPopupView.PopupListener popupListener) {
            this.popupListener = popupListener;
            return this;
        }

        public Builder setCallback(VideoInfoExtractTask callback) {
            this.callback = callback;
            return this;
        }

        public Builder setVideoInfo(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
            return this;
        }


        /**
         * Copied into the fragment's showTabIcon, which gates the flying-icon animation.
         */
        public Builder setKeepOpen(boolean keepOpen) {
            this.keepOpen = keepOpen;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setJumpFrom(String jumpFrom) {
            this.jumpFrom = jumpFrom;
            return this;
        }

        /** The page position the chooser was opened from, passed on as the "pos" argument. */
        public Builder setPosition(String position) {
            // Creates the Bundle lazily; initBundle later keeps it, along with "pos".
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putString("pos", position);
            return this;
        }

        /**
         * Overwrites title as well, so whichever of this and setTitle is called last wins; quality
         * becomes the fragment's sourceTag.
         */
        public Builder setVideoDetail(VideoDetailInfo detailInfo) {
            this.videoId = detailInfo.videoId;
            this.title = detailInfo.title;
            this.uploaderName = detailInfo.uploaderName;
            this.sourceUrl = detailInfo.sourceUrl;
            this.thumbnailUrl = detailInfo.thumbnailUrl;
            this.pageUrl = detailInfo.pageUrl;
            this.quality = detailInfo.quality;
            return this;
        }

        /**
         * Each call creates and configures a new fragment.
         */
        public ChooseFormatPopupFragment build() {
            ChooseFormatPopupFragment fragment = new ChooseFormatPopupFragment();
            fragment.applyBuilder(this);
            return fragment;
        }

    }

    /**
     * Request code 2 matches the path chooser launched by DownloadCallback.onPathClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Choose path.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                final String path = data.getStringExtra("intent_data_path");
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // An empty path is ignored. Otherwise the panel takes the new path, and the
                // adapter gets that directory's free bytes.
                formatPanel.setDownloadPath(path);
                listViewHolder.getFormatAdapter().setAvailableBytes(FileUtil.getAvailableBytes(path));
            }
        }
    }

    /**
     * Because onActivityCreated forces portrait, leaving portrait while visible dismisses the
     * popup at once; failures are raised only in debug builds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isVisible() || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        try {
            dismissNow();
        } catch (final Throwable e) {
            ProductionEnv.throwExceptForDebugging(e);
        }
    }

    /**
     * One instance exists per tapped format. Its keepOpen field holds the row's playOnEnd flag and
     * reaches startDownload as fromToast.
     */
    class DownloadCallback implements DownloadPathPanel.Callback {

        private VideoInfo info;
        private Format format;
        private View view;
        private boolean keepOpen;

        DownloadCallback(View view, VideoInfo info, Format format, boolean keepOpen) {
            this.view = view;
            this.info = info;
            this.format = format;
            this.keepOpen = keepOpen;
        }

        @Override
        public void onCancel() {
            // Goes through dismiss, so it still waits for the keyboard to hide.
            dismiss();
        }

        /**
         * True only when the arguments set "exit_to_caller" and the global config prevents
         * recommendations for callers; a missing Bundle gives false.
         */
        private boolean isExitToCaller() {
            Bundle arguments = ChooseFormatPopupFragment.this.getArguments();
            if (arguments == null) {
                return false;
            }
            return arguments.getBoolean("exit_to_caller", false)
                    && GlobalConfig.shouldPreventDownloadRecommendsForCaller();
        }

        @Override
        public void onDownload(final Format format, final String path, final String extraName) {
            // Without the ffmpeg plugin, a WebM format is not downloaded. The ffmpeg-required
            // popup is shown if the activity is alive; otherwise the fragment is dismissed unless
            // the A/B helper keeps it open.
            if (!PluginIdentity.FFMPEG.isSupported() && YoutubeCodec.isWebMMedia(format)) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    PopupHelper.show(activity, new FfmpegRequiredPopup(), null);
                } else if (!abTestHelper.shouldKeepOpen()) {
                    dismiss();
                }
            } else {
                // For an exit to the caller, the popup view is closed instead of dismissed. In
                // both cases the popup is put away before the download starts.
                if (isExitToCaller()) {
                    if (getPopupView() != null && !getPopupView().isClosing()) {
                        getPopupView().close();
                    }
                } else if (!abTestHelper.shouldKeepOpen()) {
                    dismiss();
                }
                downloadFormat(format, path, extraName, false);
            }
        }

        /**
         * When hideFromMedia is set, the given path is ignored. Files go to the secret directory,
         * which is created if absent and given a .nomedia file, the Android marker that keeps
         * media scanners out.
         */
        private void downloadFormat(final Format format, final String path, final String extraName, boolean apply) {
            String dirPath = path;
            if (hideFromMedia) {
                File secretDir = SecretFileUtil.getSecretDir();
                if (!secretDir.exists()) {
                    secretDir.mkdirs();
                }
                // Create .nomedia file
                dirPath = secretDir.getAbsolutePath();
                String nomediaPath = dirPath + File.separator + ".nomedia";
                SecretFileUtil.createFileIfAbsent(nomediaPath);
            }
            startDownload(view, info, format, dirPath, extraName, keepOpen, apply);
            // Callers that are exited to get a toast naming extraName; otherwise event 1088 is
            // posted on RxBus.
            if (isExitToCaller()) {
                showStartDownloadToast(extraName);
            } else {
                RxBus.getInstance().send(1088);
            }
        }

        /**
         * Opens the path chooser with request code 2, using the current path and the size of the
         * tapped format; launch failures are raised only in debug builds.
         */
        @Override
        public void onPathClick(String path) {
            if (!SystemUtil.isActivityValid(ChooseFormatPopupFragment.this.getActivity())) {
                return;
            }
            Intent newIntent = createPathIntent(getActivity(), path, format.getSize(), false);
            try {
                startActivityForResult(newIntent, 2);
            } catch (Exception e) {
                ProductionEnv.throwExceptForDebugging(e);
            }
        }

        /**
         * The extra keys must match those ChooseDownloadPathActivity reads; isDefaultPath fills
         * "intent_change_default_dir".
         */
        private Intent createPathIntent(Context context, String initDir, long length, boolean isDefaultPath) {
            Intent newIntent = new Intent(context, ChooseDownloadPathActivity.class);
            newIntent.putExtra("intent_init_dir", initDir);
            newIntent.putExtra("intent_needed_file_size", length);
            newIntent.putExtra("intent_change_default_dir", isDefaultPath);
            return newIntent;
        }

        @Override
        public void onPanelClick() {
            showChooseFormat();
        }

        @Override
        public void onOverwriteChanged(boolean overwrite) {
            // Stored here and read by downloadFormat only when a download starts, so toggling it
            // changes the target of the next download.
            hideFromMedia = overwrite;
        }

        @Override
        public boolean isPathLocked() {
            // Always false, so the panel lets the user change the path.
            return false;
        }
    }

}
