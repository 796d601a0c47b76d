/*
 * Runs a download-choice dialog for one URL: it gets video info, expands it into one or more
 * entries, lets the user pick entries, then confirms a path and starts a download for each
 * selected entry. createView inflates and binds the views and sizes the grid items. onShown
 * measures the panel heights and then either shows a valid VideoInfo passed to setSourceInfo or
 * starts an extract task; that task's listener leads to showFormats or to the failure view.
 * showFormats picks a single-item view or a two-column grid and slides the format panel in over
 * the loading view. The down button opens a DownloadPathPanel, and its download callback calls
 * downloadVideos, which starts the downloads and reports analytics. videoInfoList,
 * selectionTracker and the heights measured in onShown are shared by these steps, so onShown must
 * run before any formats are shown.
 */
package com.alvatix.premium.dialog.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.ChooseDownloadPathActivity;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.AlvatixDialog;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.views.InsFormatItemView;
import com.alvatix.premium.views.QueryVideoInfoView;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.CollectionUtils;
import com.wandoujia.base.utils.NetworkUtil;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.utils.TextUtil;
import com.wandoujia.base.utils.UrlUtil;
import com.wandoujia.rpc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.Analytics;
import app.download.AnalyticsManager;
import app.download.AnimatorChain;
import app.download.BaseViewHolder2;
import app.download.DensityUtil;
import app.download.DialogDelegate;
import app.download.DownloadPathEditor;
import app.download.DownloadPathPanel;
import app.download.FileNames;
import app.download.FormatTypeHelper;
import app.download.ReportProperty;
import app.download.SecretFileUtil;
import app.download.SelectionManager;
import app.download.VideoInfoExpander;
import app.download.VideoInfoExtractTask;
import app.download.ViewAnimatorBuilder;

@SuppressWarnings({"SimplifiableIfStatement", "UnusedParameters", "unused"})
public class InsFormatDialogLayoutImpl implements DialogDelegate {
    // The fields below are filled by ButterKnife.bind in createView; every lookup is required, so
    // an id missing from the inflated layout makes binding fail.
    @BindView(com.mobiu.downloader.R.id.uv)
    View mContentView;
    @BindView(com.mobiu.downloader.R.id.uu)
    View mMaskView;
    @BindView(com.mobiu.downloader.R.id.uw)
    View mLoadingView;
    @BindView(com.mobiu.downloader.R.id.ji)
    QueryVideoInfoView mQueryVideoInfoView;
    @BindView(com.mobiu.downloader.R.id.p7)
    View mHeaderView;
    @BindView(com.mobiu.downloader.R.id.j4)
    View mFormatContainer;
    @BindView(com.mobiu.downloader.R.id.ux)
    View mFormatView;
    @BindView(com.mobiu.downloader.R.id.v0)
    RecyclerView mRecyclerView;
    @BindView(com.mobiu.downloader.R.id.uz)
    InsFormatItemView mFormatItemView;
    @BindView(com.mobiu.downloader.R.id.uy)
    View mDownView;
    @BindView(com.mobiu.downloader.R.id.v2)
    View mConfirmView;
    @BindView(com.mobiu.downloader.R.id.v1)
    View mConfirmContainer;
    // Set in createView and used later to reach the hosting Activity and a Context.
    View rootView;
    // Cap on the format container height: screen height × 0.915625, e.g. a 1920 px screen gives
    // 1758 px.
    int maxContainerHeight;
    // Created anew on each press of the down button; until then it is null, and setFileName does
    // nothing.
    private DownloadPathEditor confirmLayout;
    private VideoInfo videoInfo;
    private String url;
    private String positionSource;
    // Expanded entries, index-aligned with grid positions and with the selection tracker's
    // positions; set back to null when an extract fails.
    private List<VideoInfo> videoInfoList;
    // Height of the format container as laid out, measured in onShown and reused as the fixed
    // height in single-entry mode.
    int formatContainerHeight;
    // Height of the layout last applied; showFormatPanel uses it as the starting downward offset
    // of the slide-in.
    int currentContainerHeight;
    private int downViewHeight;
    private int headerOffset;
    // Toggled by the path panel's overwrite callback; when true, onDownload redirects the download
    // into the secret directory, which gets a .nomedia file.
    private boolean noMediaEnabled = false;
    private SelectionManager selectionTracker;
    private int itemWidth;
    private int itemHeight;
    private int verticalSpacing;
    private AlvatixDialog dialog;
    // The only task that has queryCallback as its listener; cancelQuery detaches and drops it.
    private VideoInfoExtractTask queryTask;
    // Even on failure the task may still hold a usable VideoInfo, so it is shown if valid and the
    // error view appears only otherwise. Success shows the formats.
    private VideoInfoExtractTask.Listener queryCallback = new VideoInfoExtractTask.Listener() {
        @Override
        public void onExtractFailed() {
            // Cleared first so that getSelectedVideoInfos returns null until a list is shown
            // again.
            videoInfoList = null;
            VideoInfo videoInfo = null;
            if (queryTask != null) {
                videoInfo = queryTask.getVideoInfo();
            }
            if (videoInfo != null && videoInfo.isValid()) {
                InsFormatDialogLayoutImpl.this.videoInfo = videoInfo;
                showFormats(videoInfo);
            } else {
                showQueryFailed();
            }
        }

        @Override
        public void onExtractSucceeded() {
            // Unlike the failure path, validity isn't checked here; showFormats still falls back
            // to the failure view if expansion yields no entries.
            videoInfo = queryTask.getVideoInfo();
            showFormats(videoInfo);
        }
    };

    // Expands one VideoInfo into entries. If there are none, the failure view is shown. Exactly
    // one entry uses the single-item view with no selection step, and two or more use the
    // selectable grid. The header always describes the unexpanded info.
    private void showFormats(VideoInfo videoInfo) {
        List<VideoInfo> videoInfos = VideoInfoExpander.expand(videoInfo);
        if (CollectionUtils.isEmpty(videoInfos)) {
            showQueryFailed();
            return;
        }
        // Stored before the layout is built, so that clicks on the down button map selection
        // positions onto this list.
        videoInfoList = videoInfos;
        fillHeader(videoInfo);
        if (videoInfos.size() == 1) {
            showSingleFormat(videoInfos.get(0));
        } else {
            showFormatGrid(videoInfos, videoInfos.size());
        }
    }

    // Must be called before onShown for the passed info to be used; a valid info skips the network
    // query, and otherwise url is queried.
    public void setSourceInfo(String url, String positionSource, VideoInfo videoInfo) {
        this.url = url;
        this.positionSource = positionSource;
        this.videoInfo = videoInfo;
    }

    private void startUrlQuery() {
        VideoInfoExtractTask videoInfoExtractTask =
                new VideoInfoExtractTask(PhoenixApplication.getExtractor(), url);
        // The task is attached before execute so that its listener is already in place for any
        // callback.
        attachQueryTask(videoInfoExtractTask);
        videoInfoExtractTask.execute(new Void[0]);
    }

    // A copy of the previous task is run when one exists, so a retry keeps that task's inputs;
    // without one it starts a fresh URL query. Either way the query view returns to its loading
    // mode.
    private void retryQuery() {
        VideoInfoExtractTask queryVideoInfoTask;
        if (queryTask != null) {
            queryVideoInfoTask = new VideoInfoExtractTask(queryTask);
            attachQueryTask(queryVideoInfoTask);
            queryVideoInfoTask.execute(new Void[0]);
        } else {
            startUrlQuery();
        }
        mQueryVideoInfoView.setViewMode(QueryVideoInfoView.ViewMode.LOADING);
    }

    private void cancelQuery() {
        if (queryTask != null) {
            // The listener is cleared before cancelling so that a late result from the dropped
            // task can't reach queryCallback and change the views.
            queryTask.setListener(null);
            queryTask.cancel();
            queryTask = null;
        }
    }

    // Passing the task that is already current does nothing. Any other value cancels the current
    // task first; null just leaves no task attached.
    private void attachQueryTask(VideoInfoExtractTask queryVideoInfoTask) {
        if (queryTask != queryVideoInfoTask) {
            cancelQuery();
            queryTask = queryVideoInfoTask;
            if (queryVideoInfoTask == null) {
                return;
            }
            queryVideoInfoTask.setListener(queryCallback);
        }
    }

    // Returns null before any list is shown. A single entry is returned whole, because the
    // single-item view has no selection. Otherwise selected positions map onto the list, e.g. 4
    // entries with positions [0, 2] give entries 0 and 2. An out-of-range position is handed to
    // ProductionEnv.throwExceptForDebugging rather than added.
    private List<VideoInfo> getSelectedVideoInfos() {
        if (videoInfoList == null || selectionTracker == null) {
            return null;
        }

        int videoInfoListSize = videoInfoList.size();
        if (videoInfoListSize == 1) {
            return videoInfoList;
        }

        List<VideoInfo> videoInfos = new ArrayList<>();
        List<Integer> selectedListIndexes = selectionTracker.getSelectedPositions();
        for (int index : selectedListIndexes) {
            if (index >= 0 && index < videoInfoListSize) {
                videoInfos.add(videoInfoList.get(index));
            } else {
                ProductionEnv.throwExceptForDebugging(new Throwable("Ins selected down format index " +
                        "out of range" +
                        "Index: " + index + ", " +
                        "Size: " + videoInfoListSize));
            }
        }
        return videoInfos;
    }

    private void showQueryFailed() {
        mQueryVideoInfoView.setViewMode(QueryVideoInfoView.ViewMode.FAILED);
    }

    // The single-item mode enables the down button at once, since there is nothing to select. The
    // container takes the height measured in onShown, and the inner format view wraps its content.
    private void showSingleFormat(VideoInfo videoInfo) {
        mRecyclerView.setVisibility(View.GONE);
        mFormatItemView.setVisibility(View.VISIBLE);
        mDownView.setEnabled(true);
        ViewGroup.LayoutParams formatHolderLayoutParams = mFormatContainer.getLayoutParams();
        formatHolderLayoutParams.height = formatContainerHeight;
        mFormatContainer.setLayoutParams(formatHolderLayoutParams);
        ViewGroup.LayoutParams formatViewLayoutParams = mFormatView.getLayoutParams();
        formatViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mFormatView.setLayoutParams(formatViewLayoutParams);
        currentContainerHeight = formatContainerHeight;
        if (videoInfo != null) {
            mFormatItemView.bindVideoInfo(videoInfo);
        }
        showFormatPanel();
    }

    // Rows are ceil(n / 2) for two columns, each itemHeight + verticalSpacing tall. Example: 5
    // entries, itemHeight 480 and spacing 24 give 3 × 504 = 1512. The container is that height
    // plus the down button and header offset if it fits under maxContainerHeight; otherwise it is
    // capped at maxContainerHeight.
    private void showFormatGrid(List<VideoInfo> videoInfoList, int videoSize) {
        mFormatItemView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        int containerHeight = maxContainerHeight;
        int height = ((videoSize + 1) / 2) * (itemHeight + verticalSpacing);
        if (height < (maxContainerHeight - downViewHeight - headerOffset)) {
            containerHeight = height + downViewHeight + headerOffset;
        }
        currentContainerHeight = containerHeight;
        ViewGroup.LayoutParams formatHolderLayoutParams = mFormatContainer.getLayoutParams();
        formatHolderLayoutParams.height = containerHeight;
        mFormatContainer.setLayoutParams(formatHolderLayoutParams);
        ViewGroup.LayoutParams formatViewLayoutParams = mFormatView.getLayoutParams();
        formatViewLayoutParams.height = 0;
        mFormatView.setLayoutParams(formatViewLayoutParams);
        // The two columns here match the (n + 1) / 2 row count above and the even/odd column test
        // in GridSpacingDecoration.
        GridLayoutManager layoutManager = new GridLayoutManager(mFormatContainer.getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter's constructor clears the tracker's selections, so each new grid starts with
        // nothing chosen. The down button is then enabled through selectionListener as the count
        // changes.
        mRecyclerView.setAdapter(new FormatAdapter(selectionTracker, videoInfoList, itemWidth,
                itemHeight, selectionListener));
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(mRecyclerView.getContext()));
        showFormatPanel();
    }

    private void fillHeader(VideoInfo videoInfo) {
        String timeInfo;
        // Duration is multiplied by 1000 before formatting, so it is taken as seconds: 95 becomes
        // 95000 ms, followed by " | " and the source. Zero or less shows only the source.
        if (videoInfo.getDuration() > 0) {
            timeInfo = TextUtil.formatTimeMillis(videoInfo.getDuration() * 1000L) +
                    " | " +
                    UrlUtil.getSourceFromUrl(videoInfo.getUrl());
        } else {
            timeInfo = UrlUtil.getSourceFromUrl(videoInfo.getUrl());
        }
        Context context = mHeaderView.getContext();
        // The third header line shows the current network category, formatted into a string
        // resource.
        String networkName = context.getString(R.string.network_type,
                NetworkUtil.getNetworkCategoryName(context));
        ((TextView) mHeaderView.findViewById(com.mobiu.downloader.R.id.qs)).setText(videoInfo.getTitle());
        ((TextView) mHeaderView.findViewById(com.mobiu.downloader.R.id.p3)).setText(timeInfo);
        ((TextView) mHeaderView.findViewById(R.id.info))
                .setText(networkName);
        ((TextView) mHeaderView.findViewById(com.mobiu.downloader.R.id.p5)).setText(R.string.ins_download_as);
    }

    // Passes the value to the path panel's setDirectory; it is ignored before the panel has been
    // created.
    public void setFileName(String fileName) {
        if (confirmLayout != null) {
            confirmLayout.setDirectory(fileName);
        }
    }

    // A new panel is built over mConfirmView on each call. The first format of the given entry is
    // preselected, and the title is prefilled as the file name only for a single entry, since a
    // batch gets per-entry names in downloadVideos.
    private void showConfirmDialog(final VideoInfo info, final boolean isMulti) {
        confirmLayout = new DownloadPathPanel(null, mConfirmView,
                new DownloadPathPanel.Callback() {
                    @Override
                    public void onOverwriteChanged(boolean enable) {
                        noMediaEnabled = enable;
                    }

                    @Override
                    public void onCancel() {
                        switchToConfirm(false);
                    }

                    @Override
                    public void onDownload(Format format, String path, String fileName) {
                        // With noMediaEnabled, the chosen path is replaced by the secret
                        // directory, which is created if absent and given a .nomedia file.
                        if (noMediaEnabled) {
                            File secretDir = SecretFileUtil.getSecretDir();
                            if (!secretDir.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                secretDir.mkdirs();
                            }
                            path = secretDir.getAbsolutePath();
                            SecretFileUtil.createFileIfAbsent(path + File.separator + ".nomedia");
                        }
                        // The third argument is isMulti; in downloadVideos it decides whether each
                        // file name gets an index suffix.
                        InsFormatDialogLayoutImpl.this.downloadVideos(path, fileName, isMulti);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Only when the hosting Activity was started with the
                        // download_from_third_app extra, and both config switches are on, is the
                        // URL reopened in the browser after the download starts.
                        Activity activity = SystemUtil.getActivityFromView(rootView);
                        if (activity != null && activity.getIntent() != null) {
                            boolean fromOtherApp =
                                    activity.getIntent().getBooleanExtra("download_from_third_app", false);
                            if (fromOtherApp) {
                                if (Config.isExternalDownloadRedirectEnabled() && Config
                                        .isDownloadFromThirdAppEnabled
                                                ()) {
                                    NavigationManager.openUrlInBrowser(activity, url, url, false,
                                            true,
                                            positionSource);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPathClick(String currentPath) {
                        // Starting the chooser needs an Activity; if rootView isn't inside one,
                        // the click does nothing.
                        Activity activity = SystemUtil.getActivityFromView(rootView);
                        if (activity != null) {
                            ChooseDownloadPathActivity.startForResult(activity, currentPath, 0L,
                                    false);
                        }
                    }

                    @Override
                    public void onPanelClick() {

                    }

                    @Override
                    public boolean isPathLocked() {
                        return false;
                    }
                }, isMulti);
        // With a null entry, or one without formats, the panel keeps its defaults.
        if (info != null) {
            List<Format> formatList = info.getFormats();
            if (!CollectionUtils.isEmpty(formatList)) {
                confirmLayout.setFormat(formatList.get(0));
                if (!isMulti) {
                    confirmLayout.setFileName(info.getTitle());
                }
            }
        }
        switchToConfirm(true);
    }

    // true slides the confirm panel in and the format panel out; false does the reverse.
    private void switchToConfirm(boolean switchToConfirm) {
        if (switchToConfirm) {
            animatePanels(mLoadingView, mConfirmContainer, mFormatContainer);
        } else {
            animatePanels(mLoadingView, mFormatContainer, mConfirmContainer);
        }
    }

    // Only the incoming panel and the loading view take clicks during the switch. The incoming
    // panel starts one own height below its place, with alpha reset to 1 because an earlier switch
    // faded it to 0. The outgoing panel slides down and fades and is then hidden, and the chained
    // step moves the incoming panel up to 0 over 300 ms.
    private void animatePanels(final View loadingView, final View inView, final View outView) {
        loadingView.setClickable(true);
        inView.setClickable(true);
        outView.setClickable(false);
        inView.setTranslationY(inView.getHeight());
        inView.setAlpha(1);
        inView.setVisibility(View.VISIBLE);
        ViewAnimatorBuilder.of(new View[]{outView})
                .translationY(outView.getHeight())
                .alpha(0)
                .endListener(new AnimatorChain.AnimationEndListener() {
                    @Override
                    public void onEnd() {
                        outView.setVisibility(View.INVISIBLE);
                    }
                })
                .then(new View[]{inView})
                .translationY(0)
                .duration(300)
                .endListener(new AnimatorChain.AnimationEndListener() {
                    @Override
                    public void onEnd() {
                    }
                })
                .start();
    }

    // Must run after currentContainerHeight is set, because the container starts exactly that far
    // below its place. The loading view slides out and fades, and then the container slides up to
    // 0.
    private void showFormatPanel() {
        mConfirmContainer.setClickable(false);
        mLoadingView.setClickable(false);
        mFormatContainer.setClickable(true);
        mFormatContainer.setTranslationY(currentContainerHeight);
        mFormatContainer.setVisibility(View.VISIBLE);
        ViewAnimatorBuilder.of(new View[]{mLoadingView})
                .translationY(mLoadingView.getHeight())
                .alpha(0)
                .endListener(new AnimatorChain.AnimationEndListener() {
                    @Override
                    public void onEnd() {
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                })
                .then(new View[]{mFormatContainer})
                .translationY(0)
                .duration(300)
                .endListener(new AnimatorChain.AnimationEndListener() {
                    @Override
                    public void onEnd() {
                    }
                })
                .start();
    }

    @Override
    public View createView(Context context, AlvatixDialog dialog) {
        this.dialog = dialog;
        rootView = LayoutInflater.from(context).inflate(com.mobiu.downloader.R.layout.h3, null);
        ButterKnife.bind(this, rootView);
        selectionTracker = new SelectionManager();
        selectionTracker.setSelectable(true);
        mQueryVideoInfoView.setOnClickRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryQuery();
            }
        });
        mDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<VideoInfo> videoInfos = getSelectedVideoInfos();
                if (!CollectionUtils.isEmpty(videoInfos)) {
                    showConfirmDialog(videoInfos.get(0), videoInfos.size() > 1);
                }
            }
        });
        mQueryVideoInfoView.setViewMode(QueryVideoInfoView.ViewMode.LOADING);
        mLoadingView.setAlpha(1);
        mLoadingView.setVisibility(View.VISIBLE);
        // Two square columns with 40 dp taken off the screen width, e.g. 1080 px at 3x density:
        // (1080 − 120) / 2 = 480 px.
        itemWidth = (DensityUtil
                .getScreenWidth(context) - DensityUtil.dpToPx(context, 40)) / 2;
        itemHeight = itemWidth;
        verticalSpacing = DensityUtil.dpToPx(context, 8);
        maxContainerHeight = (int) (DensityUtil
                .getScreenHeight(mFormatContainer.getContext()) * 0.915625f);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaches and cancels the query so a late result can't touch views of a destroyed dialog.
        cancelQuery();
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public View getMaskView() {
        return mMaskView;
    }

    // Heights are read here rather than in createView because views report 0 before layout.
    // headerOffset adds 24 dp to the header. Only the loading view takes clicks until formats
    // arrive.
    @Override
    public void onShown() {
        mConfirmContainer.setClickable(false);
        mFormatContainer.setClickable(false);
        mLoadingView.setClickable(true);
        downViewHeight = mDownView.getHeight();
        headerOffset = mHeaderView.getHeight() + DensityUtil.dpToPx(rootView.getContext(), 24);
        formatContainerHeight = mFormatContainer.getHeight();
        mQueryVideoInfoView.updateAnimation();
        if (videoInfo != null && videoInfo.isValid()) {
            showFormats(videoInfo);
        } else {
            startUrlQuery();
        }
    }

    @Override
    public void onDismiss() {
        // Same cancel as onDestroy, so a dismissed dialog gets no later query result.
        cancelQuery();
    }

    // For each selected entry that has formats, only the first format is downloaded. Files are
    // indexed separately for audio and video: entries [video, audio, video] get indexes 0, 0, 1,
    // so in batch mode titled names become T_0, T_0 and T_1. Otherwise the panel's name is used,
    // and an empty one falls back to title_index. Entries without formats are skipped and not
    // counted.
    private void downloadVideos(String path, String fileName, boolean noMediaEnabled) {
        List<VideoInfo> videoInfos = getSelectedVideoInfos();
        if (videoInfos == null || videoInfos.isEmpty()) {
            ProductionEnv.throwExceptForDebugging(new RuntimeException("Instagram format dialog has " +
                    "empty video info list"));
        }
        int videoNum = 0;
        int audioNum = 0;
        int downloadSize = 0;
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.getFormats() != null && !videoInfo.getFormats().isEmpty()) {
                Format format = videoInfo.getFormats().get(0);
                reportChooseFormat(videoInfo, format);
                // Files are numbered separately per media kind, starting from 0
                int index;
                if (MediaUtil.isAudioExtension(format.getExtension())) {
                    index = audioNum++;
                } else {
                    index = videoNum++;
                }
                String finalFileName;
                if (noMediaEnabled) {
                    finalFileName = videoInfo.getTitle() + "_" +
                            index;
                } else {
                    finalFileName = fileName;
                }
                if (TextUtils.isEmpty(finalFileName)) {
                    finalFileName = videoInfo.getTitle() + "_" +
                            index;
                }
                FileNames.download(videoInfo, format, path,
                        FileNames.toFileName(finalFileName), "",
                        false, false);
                downloadSize++;
            }
        }
        // The plural toast appears only when at least one download started; its count is the
        // number started.
        if (downloadSize > 0) {
            Context context = rootView.getContext();
            Toast.makeText(context, context.getResources().getQuantityString(R.plurals.batch_start_download, downloadSize, downloadSize), Toast.LENGTH_SHORT).show();
        }
    }

    // Reads confirmLayout, which is always set on this path because the only caller is the path
    // panel's download callback.
    private void reportChooseFormat(VideoInfo videoInfo, Format format) {
        ReportProperty reportProperty = new ReportPropertyBuilder();
        reportProperty.setEventName("Task")
                .setAction("choose_format")
                .setProperty("format_tag", Analytics.formatTag(format.getTag()))
                .setProperty("content_url", videoInfo.getUrl())
                .setProperty("position_source", positionSource)
                .setProperty("file_extension", format.getExtension())
                .setProperty("file_type", FormatTypeHelper.typeResolver.resolveType(format))
                .setProperty("change_name", confirmLayout.getFileNameIfChanged())
                .setProperty("change_file_path", confirmLayout.getDirectory())
                .setProperty("host", UrlUtil.getSourceFromUrl(videoInfo.getUrl()));
        AnalyticsManager.getInstance().report(reportProperty);
    }

    // Enables the down button only while at least one grid entry is selected.
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelectedCountChanged(int count) {
            mDownView.setEnabled(count > 0);
        }
    };

    public interface SelectionListener {
        void onSelectedCountChanged(int count);
    }

    // Holds one grid cell. A click toggles this holder in the shared tracker, and every state
    // change reports the tracker's current selected count to the listener.
    static class FormatViewHolder extends BaseViewHolder2 {

        private InsFormatItemView formatItemView;

        private SelectionManager selectionTracker;

        private SelectionListener listener;

        public FormatViewHolder(View itemView, final SelectionManager selectionTracker, SelectionListener listener) {
            super(itemView, selectionTracker);
            this.selectionTracker = selectionTracker;
            formatItemView = (InsFormatItemView) itemView;
            this.listener = listener;
        }

        public void bind(VideoInfo videoInfo) {
            formatItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionTracker.toggleSelection(FormatViewHolder.this);
                }
            });
            formatItemView.bindVideoInfo(videoInfo);
            // Restores the selection by adapter position and item id, so a recycled cell shows its
            // new position's state rather than the old one.
            setSelectedState(selectionTracker.isSelected(getAdapterPosition(), getItemId()));
        }

        @Override
        public void setActivated(boolean activated) {
            setSelectedState(activated);
        }

        private void setSelectedState(boolean isActivated) {
            formatItemView.setSelect(isActivated);
            if (listener != null) {
                listener.onSelectedCountChanged(selectionTracker.getSelectedPositions().size());
            }
        }
    }

    // Builds each cell in code at the fixed item size and keeps the shared tracker; the
    // constructor clears earlier selections.
    static class FormatAdapter extends RecyclerView.Adapter {

        private List<VideoInfo> videoInfos;
        private int itemWidth;
        private int itemHeight;
        private SelectionManager selectionTracker;
        private SelectionListener listener;

        public FormatAdapter(SelectionManager selectionTracker,
                             List<VideoInfo> videoInfos, int itemWidth, int itemHeight,
                             SelectionListener listener) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.selectionTracker = selectionTracker;
            this.selectionTracker.clearSelections();
            this.listener = listener;
            this.videoInfos = videoInfos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public FormatViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
            InsFormatItemView view = new InsFormatItemView(viewGroup.getContext(), itemWidth, itemHeight);
            return new FormatViewHolder(view, selectionTracker, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((FormatViewHolder) holder, position);
        }

        public void bindItemViewHolder(FormatViewHolder holder, int position) {
            holder.bind(getVideoInfo(position));
        }

        /**
         * Returns null for a position outside the list instead of throwing.
         */
        private VideoInfo getVideoInfo(int position) {
            if (position >= 0 && position < getItemCount()) {
                return videoInfos.get(position);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return videoInfos != null ? videoInfos.size() : 0;
        }

    }

    // With 16 dp spacing and a 4 dp quarter: the left column gets 16 dp left and 4 dp right, and
    // the right column the mirror. The first row gets 8 dp on top and the others 4 dp. The last
    // row gets 8 dp below and the others 4 dp.
    static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int mSpacing;
        private int mTopSpacing;
        private int mBottomSpacing;
        private int mInnerSpacing;

        public GridSpacingDecoration(Context context) {
            mSpacing = DensityUtil.dpToPx(context, 16);
            mTopSpacing = mSpacing / 4;
            mBottomSpacing = mSpacing / 4;
            mInnerSpacing = mSpacing / 4;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            if (position % 2 == 0) {
                outRect.left = mSpacing;
                outRect.right = mInnerSpacing;
            } else {
                outRect.left = mInnerSpacing;
                outRect.right = mSpacing;
            }
            if (position / 2 == 0) {
                outRect.top = mTopSpacing * 2;
            } else {
                outRect.top = mTopSpacing;
            }
            // Row of the last entry: 5 entries give (5 − 1) / 2 = 2, so only position 4 gets the
            // double bottom; 6 entries give row 2 as well, covering positions 4 and 5.
            int lastRow = (itemCount - 1) / 2;
            if (position >= lastRow * 2) {
                outRect.bottom = mBottomSpacing * 2;
            } else {
                outRect.bottom = mBottomSpacing;
            }
        }
    }

}
