/*
 * Shows a non-cancelable dialog that gets a video onto local storage and then hands it to a share
 * intent. The arguments give either a local file, which is shared at once if it exists, or a
 * target URL, which VideoResolver turns into a VideoInfo. A Format is then picked, and the file is
 * reused from disk, followed as a running download task, or started as a new task. Progress
 * arrives through a TaskMessageCenter listener matched by taskKey, and a finished task leads to
 * shareVideo. A connectivity receiver pauses the task when the network drops, a share-link request
 * runs alongside to replace the shared URL, and each step is reported as a Share analytics event.
 */
package com.alvatix.premium.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.share.ShareDetailInfo;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.request.SharelinkResponse;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl;
import com.alvatix.taskManager.TaskMessageCenter;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.FileUtil;
import com.wandoujia.base.utils.NetworkUtil;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import java.io.File;

import app.download.FormatHelper;
import app.download.IoScheduler;
import app.download.FormatSelector;
import app.download.VideoUrlUtil;
import app.download.StorageSpaceDialog;
import app.download.ReportProperty;
import app.download.AnalyticsManager;
import app.download.ShareTargets;
import app.download.ShareItem;
import app.download.FormatUsageRecorder;
import app.download.FileNames;
import app.download.DownloadTasks;
import app.download.Injector;
import app.download.DensityUtil;
import app.download.VideoResolver;
import app.download.ShareRequestUtil;
import app.download.ShareLinkApi;
import app.download.ShareLinkApiImpl;


import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import android.support.annotation.Nullable;
import javax.inject.Inject;

import rx.functions.Action1;

public class DownloadAndSharePopupFragment extends DialogFragment {

  public interface FragmentInjector {
    void inject(DownloadAndSharePopupFragment object);
  }

  /**
   * Called after shareVideo has sent the share intent; set through setSuccessListener.
   */
  public interface DownloadSuccessListener {
    void onSuccess();
  }

  private static final String TAG = "DownloadAndSharePopupFragment";

  private TextView statusTextView;
  private TextView percentageView;
  private ProgressBar progressBar;
  private View cancelView;
  private View retryView;
  private ImageView thumbnailView;

  /**
   * Path from the arguments; onActivityCreated clears it when the file does not exist, so the URL
   * is resolved instead.
   */
  private String localFilePath;
  private String targetUrl;
  /**
   * Starts as the argument value; requestShareLink overwrites it with the shortened URL or
   * targetUrl.
   */
  private String shareLink;
  private String title;
  private String positionSource;
  private ShareDetailInfo shareDetailInfo;

  private VideoInfo videoInfo;
  private Format format;
  private Subscription resolveSubscription;
  /**
   * Key of the download task this dialog follows; onTaskUpdate ignores tasks with any other key.
   */
  private String taskKey;
  /**
   * Kept in saved state, so a recreated dialog still deletes the task it started when the user
   * cancels.
   */
  private boolean needDelete;
  /**
   * Null until the first updateStatus call; updateStatus skips repeats of the same value.
   */
  private Status status;
  private ShareItem targetApp;
  private DownloadSuccessListener successListener;

  /**
   * Passed to FormatSelector in chooseFormat and may be null.
   */
  @Nullable
  @Inject
  public FormatHelper injectedHelper;

  private ShareLinkApi shareLinkService;
  private Subscription shareLinkSubscription;

  /**
   * Set in onActivityCreated; reportShare sends the whole seconds elapsed since then.
   */
  private long startTime;

  /**
   * When true, onCreate and onDestroy post a matching pair of RxBus events.
   */
  private boolean sendEvents = true;
  private boolean receiverRegistered;
  /**
   * Set when onCreate dismisses early, so onActivityCreated skips all work for a dialog without
   * usable arguments.
   */
  private boolean dismissedOnCreate;

  /**
   * Injection runs in the constructor, so injectedHelper is set before any lifecycle callback.
   */
  public DownloadAndSharePopupFragment() {
    Injector.getComponent(PhoenixApplication.getAppContext()).inject(this);
  }

  public void setTargetApp(ShareItem targetApp) {
    this.targetApp = targetApp;
  }

  public void setSendEvents(boolean sendEvents) {
    this.sendEvents = sendEvents;
  }

  public void setSuccessListener(DownloadSuccessListener successListener) {
    this.successListener = successListener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (sendEvents) {
      RxBus.getInstance().send(1066);
    }

    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Dialog);
    // Back and outside touches do not close the dialog, so leaving mid-download goes through the
    // cancel view and the cleanup in cancelDownload.
    setCancelable(false);

    // Each early exit sets dismissedOnCreate before dismissing, so later lifecycle callbacks know
    // to stop.
    Bundle args = getArguments();
    if (args == null) {
      dismissedOnCreate = true;
      dismissAllowingStateLoss();
      return;
    }

    localFilePath = args.getString("local_file_path");
    targetUrl = args.getString("target_url");
    shareLink = args.getString("share_link");
    // Without a local file or a URL there is nothing to share. A restricted URL for this activity
    // also dismisses the dialog.
    if (TextUtils.isEmpty(localFilePath) && TextUtils.isEmpty(targetUrl)) {
      dismissedOnCreate = true;
      dismissAllowingStateLoss();
      return;
    } else if (!TextUtils.isEmpty(targetUrl)
        && (VideoUrlUtil.isRestrictedUrl(targetUrl) && VideoUrlUtil.isRestrictionEnabled(getActivity()))) {
      dismissedOnCreate = true;
      dismissAllowingStateLoss();
      return;
    }

    title = args.getString("title");
    positionSource = args.getString("pos");
    shareDetailInfo = args.getParcelable("share_detail_info");

    shareLinkService = new ShareLinkApiImpl();

    // The receiver is only registered while the activity is alive; onDestroy unregisters it
    // whenever it was registered.
    Activity activity = getActivity();
    if (activity != null && !activity.isFinishing()) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      activity.registerReceiver(networkReceiver, filter);
      receiverRegistered = true;
    }
  }

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(com.mobiu.downloader.R.layout.hl, null);
    thumbnailView = (ImageView) root.findViewById(com.mobiu.downloader.R.id.wh);
    statusTextView = (TextView) root.findViewById(com.mobiu.downloader.R.id.wj);
    percentageView = (TextView) root.findViewById(com.mobiu.downloader.R.id.wi);
    cancelView = root.findViewById(com.mobiu.downloader.R.id.wk);
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        cancelDownload();
      }
    });
    retryView = root.findViewById(com.mobiu.downloader.R.id.wl);
    retryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        retryDownload();
      }
    });

    progressBar = (ProgressBar) root.findViewById(com.mobiu.downloader.R.id.rs);
    // Tints the spinner shown while the URL resolves and before any percentage is known.
    Drawable drawable = progressBar.getIndeterminateDrawable();
    if (drawable != null) {
      DrawableCompat.setTint(drawable, getResources().getColor(R.color.text_accent_medium_color));
    }

    // A Bluetooth target, under either of two package names, gets its own thumbnail; every other
    // target, or no target, gets the default image.
    if (targetApp != null && (TextUtils.equals("com.android.bluetooth", targetApp.packageName)
        || TextUtils.equals("com.mediatek.bluetooth", targetApp.packageName))) {
      thumbnailView.setImageResource(com.mobiu.downloader.R.drawable.a3n);
    } else {
      thumbnailView.setImageResource(com.mobiu.downloader.R.drawable.a3o);
    }
    return root;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (dismissedOnCreate) {
      return;
    }

    startTime = System.currentTimeMillis();
    reportShare("show_download_dialog");

    // Restores the resolved VideoInfo together with its saved Format, so chooseFormat does not
    // pick a different one and resolveUrl can skip resolving.
    if (savedInstanceState != null) {
      VideoInfo videoInfo = savedInstanceState.getParcelable("key_video_info");
      if (videoInfo != null) {
        updateVideoInfo(videoInfo, savedInstanceState.<Format>getParcelable("key_format_info"));
      }
      needDelete = savedInstanceState.getBoolean("key_need_delete");
    }
    // An existing local file is shared straight away; a stale path is dropped and the URL is
    // resolved instead.
    if (!TextUtils.isEmpty(localFilePath)) {
      if (new File(localFilePath).exists()) {
        shareVideo(localFilePath);
        return;
      } else {
        localFilePath = null;
      }
    }
    resolveUrl();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable("key_video_info", videoInfo);
    outState.putParcelable("key_format_info", format);
    outState.putBoolean("key_need_delete", needDelete);
  }

  /**
   * Detaching stops the resolve and share-link callbacks and removes the task listener, so none of
   * them touch views after the fragment leaves its activity.
   */
  @Override public void onDetach() {
    super.onDetach();
    releaseSubscriptions();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Activity activity = getActivity();
    // receiverRegistered prevents unregistering a receiver that onCreate never registered, which
    // would throw IllegalArgumentException.
    if (activity != null && receiverRegistered) {
      activity.unregisterReceiver(networkReceiver);
      receiverRegistered = false;
    }
    if (sendEvents) {
      RxBus.getInstance().send(1067);
    }
  }

  /**
   * Stops all callbacks before dismissing. It then deletes the download task and its file only
   * when this dialog started that task (needDelete) and a task key exists.
   */
  private void cancelDownload() {
    releaseSubscriptions();
    reportShare("cancel_download_dialog");
    dismissAllowingStateLoss();
    if (needDelete && !TextUtils.isEmpty(taskKey)) {
      // The task lookup, the task deletion and the file removal run on IoScheduler, off the main
      // thread; errors go to ProductionEnv.throwExceptForDebugging.
      Observable.create(new Action1<Emitter<TaskInfo>>() {
        @Override public void call(Emitter<TaskInfo> emitter) {
          emitter.onNext(DownloadTasks.getTaskByKey(taskKey));
        }
      }, Emitter.BackpressureMode.BUFFER)
          .subscribeOn(IoScheduler.SCHEDULER)
          .observeOn(IoScheduler.SCHEDULER)
          .subscribe(new Action1<TaskInfo>() {
            @Override public void call(TaskInfo task) {
              DownloadTasks.deleteTasks(new long[]{task.id});
              FileUtil.deleteFile(task.getFilePath());
            }
          }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
              ProductionEnv.throwExceptForDebugging(throwable);
            }
          });
    }
  }

  /**
   * Retry goes back through resolveUrl, which goes straight to startDownload when videoInfo is
   * already resolved.
   */
  private void retryDownload() {
    resolveUrl();
    reportShare("retry_download_dialog");
  }

  private void resolveUrl() {
    // Reuses a resolved VideoInfo from an earlier attempt or from saved state.
    if (videoInfo != null && videoInfo.isResolved()) {
      startDownload();
      return;
    }

    updateStatus(Status.RESOLVING_URL);

    // The result is observed on the main thread because both callbacks update views; a null
    // VideoInfo and an error both clear videoInfo and end in RESOLVE_URL_FAILED.
    resolveSubscription = VideoResolver.resolve(null, targetUrl)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<VideoInfo>() {
          @Override public void call(VideoInfo videoInfo) {
            updateVideoInfo(videoInfo);
            if (videoInfo == null) {
              updateStatus(Status.RESOLVE_URL_FAILED);
            } else {
              startDownload();
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            updateVideoInfo(null);
            updateStatus(Status.RESOLVE_URL_FAILED);
          }
        });
  }

  /**
   * Takes the first source that applies: a file already at the expected output path, then a
   * finished task whose file still exists, then a running task to follow, and otherwise a new
   * download.
   */
  private void startDownload() {
    // With no format nothing can be downloaded, so this is shown as a resolve failure.
    if (format == null) {
      updateVideoInfo(null);
      updateStatus(Status.RESOLVE_URL_FAILED);
      return;
    }

    String dir = Config.getVideoDownloadDir();
    String name = FileNames.buildFileName(title, format);
    File outputFile = new File(dir, name);
    if (outputFile.exists()) {
      shareVideo(outputFile.getAbsolutePath());
    } else {
      // The key is built from videoInfo and format, so the same video in the same format maps to
      // the same task.
      taskKey = FileNames.buildTaskKey(videoInfo, format);

      TaskInfo task = DownloadTasks.getTaskByKey(taskKey);
      if (task != null && task.status == TaskInfo.TaskStatus.FINISH && new File(task.getFilePath()).exists()) {
        shareVideo(task.getFilePath());
      } else if (task != null && task.status == TaskInfo.TaskStatus.RUNNING) {
        updateStatus(Status.DOWNLOADING);
        updateProgress(task.percent);
        PhoenixApplication.getTaskMessageCenter().addListener(taskListener);
      } else {
        if (tryStartDownload(format, dir, name)) {
          // Set once this dialog has added the task, so a cancel deletes that task and its file,
          // never an earlier task under the same key.
          needDelete = true;
          updateStatus(Status.DOWNLOADING);
          // When a task already existed under this key but was neither finished nor running, its
          // percent is the starting progress; otherwise progress starts at 0.
          int percent = task == null ? 0 : task.percent;
          updateProgress(percent);
          PhoenixApplication.getTaskMessageCenter().addListener(taskListener);
        } else {
          updateStatus(Status.DOWNLOAD_FAILED);
        }
      }
    }
  }

  /**
   * Dismisses first, then sends the intent only while the activity is valid and the fragment is
   * still added.
   */
  private void shareVideo(String filePath) {
    dismissAllowingStateLoss();
    Activity activity = getActivity();
    if (!SystemUtil.isActivityValid(activity) || !isAdded()) {
      return;
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    // Without a target app package, a fixed default package receives the intent.
    if (targetApp != null && !TextUtils.isEmpty(targetApp.packageName)) {
      intent.setPackage(targetApp.packageName);
    } else {
      intent.setPackage("com.whatsapp");
    }
    intent.setType("video/*");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // ShareTargets.attachFile adds the file to the intent with the video MIME type.
    ShareTargets.attachFile(getContext(), intent, filePath, "video/*");

    // The shared URL is taken from the share link, then targetUrl, then the fallback URL of
    // AbsShareDialogLayoutImpl. For example, with no share link but a target URL, the target URL
    // goes into the share text.
    String shareUrl = shareLink;
    if (TextUtils.isEmpty(shareUrl)) {
      shareUrl = targetUrl;
    }
    if (TextUtils.isEmpty(shareUrl)) {
      shareUrl = AbsShareDialogLayoutImpl.fallbackUrl;
    }
    String text = SharePopupFragment.buildShareText(title,
        activity.getString(R.string.share_from_alvatix), shareUrl);
    // EXTRA_TEXT is set only when buildShareText returns a non-empty string.
    if (!TextUtils.isEmpty(text)) {
      intent.putExtra(Intent.EXTRA_TEXT, text);
    }
    NavigationManager.safeStartActivity(activity, intent);

    reportShare("success");
    if (successListener != null) {
      successListener.onSuccess();
    }
  }

  /**
   * Repeated RUNNING updates from the task listener do not rewrite the views. Each state sets the
   * visibility of the percentage, spinner and retry view, plus the status text; retry shows only
   * in the two failure states.
   */
  private void updateStatus(Status status) {
    if (status == this.status) {
      return;
    }
    this.status = status;
    switch (status) {
      case RESOLVING_URL:
        percentageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        statusTextView.setText(R.string.resolve_url);
        break;
      case RESOLVE_URL_FAILED:
        percentageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        statusTextView.setText(R.string.resolve_failed);
        break;
      case DOWNLOADING:
        percentageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        statusTextView.setText(R.string.status_downloading);
        break;
      case DOWNLOAD_FAILED:
        percentageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        statusTextView.setText(R.string.download_failed);
        break;
      default:
        break;
    }
  }

  private void updateVideoInfo(VideoInfo videoInfo) {
    updateVideoInfo(videoInfo, null);
  }

  /**
   * A non-null format, as restored from saved state, is kept; otherwise chooseFormat picks one,
   * and it returns null when videoInfo is null. A non-null videoInfo also starts a share-link
   * request.
   */
  private void updateVideoInfo(VideoInfo videoInfo, Format format) {
    this.videoInfo = videoInfo;
    if (format != null) {
      this.format = format;
    } else {
      this.format = chooseFormat();
    }

    if (videoInfo != null) {
      requestShareLink();
    }
  }

  /**
   * Returns null when there is no videoInfo, no id or no formats. When online, FormatSelector
   * picks a format using injectedHelper. When offline, or when FormatSelector returns null, the
   * last format in the list is used; with three formats that is index 2.
   */
  private Format chooseFormat() {
    if (videoInfo == null || TextUtils.isEmpty(videoInfo.getId())) {
      return null;
    }

    if (videoInfo.getFormatCount() == 0) {
      return null;
    }

    Format format = null;
    if (NetworkUtil.isNetworkConnected(PhoenixApplication.getAppContext())) {
      format = FormatSelector.selectFormat(videoInfo, injectedHelper);
    }
    if (format == null) {
      // fall back to the last available format
      format = (Format) videoInfo.getFormats().get(videoInfo.getFormatCount() - 1);
    }

    return format;
  }

  /**
   * Updates for other task keys are ignored, and so are updates that arrive after the activity is
   * no longer valid.
   */
  private void onTaskUpdate(final TaskInfo task) {
    if (task == null || !task.taskKey.equals(taskKey)) {
      return;
    }
    if (!SystemUtil.isActivityValid(getActivity())) {
      return;
    }

    // FINISH shares the file, RUNNING and PENDING update the progress, and any other status,
    // including ERROR and WARNING, counts as a failure. Each terminal state removes the listener
    // so no further updates arrive.
    switch (task.status) {
      case FINISH:
        PhoenixApplication.getTaskMessageCenter().removeListener(taskListener);
        shareVideo(task.getFilePath());
        break;
      case RUNNING:
      case PENDING:
        updateProgress(task.percent);
        updateStatus(Status.DOWNLOADING);
        break;
      case ERROR:
      case WARNING:
        PhoenixApplication.getTaskMessageCenter().removeListener(taskListener);
        updateStatus(Status.DOWNLOAD_FAILED);
        break;
      default:
        PhoenixApplication.getTaskMessageCenter().removeListener(taskListener);
        updateStatus(Status.DOWNLOAD_FAILED);
        break;
    }
  }

  /**
   * The bar stays indeterminate until a progress above 0 arrives, then turns determinate and shows
   * the percent; this code does not switch it back.
   */
  private void updateProgress(int progress) {
    percentageView.setText(getString(R.string.percentage, progress));
    if (progress > 0) {
      progressBar.setIndeterminate(false);
    }
    progressBar.setProgress(progress);
  }

  /**
   * Added in startDownload, and removed on terminal task states, in pauseDownload and in
   * releaseSubscriptions. Added, progress and updated events all go through onTaskUpdate.
   */
  private TaskMessageCenter.Listener taskListener = new TaskMessageCenter.Listener() {
    @Override
    public void onTaskAdded(TaskInfo task) {
      onTaskUpdate(task);
    }

    @Override
    public void onTaskProgress(TaskInfo task) {
      onTaskUpdate(task);
    }

    @Override
    public void onTaskFinished(long taskId) {
    }

    @Override
    public void onTaskUpdated(TaskInfo task) {
      onTaskUpdate(task);
    }

    @Override public void onTaskRemoved(long taskId) {
    }
  };

  /**
   * Acts only while DOWNLOADING: losing connectivity pauses the task, and regaining it does
   * nothing, so the retry view is the way to restart.
   */
  private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (status != null) {
        if (status == Status.DOWNLOADING) {
          if (!NetworkUtil.isNetworkConnected(context)) {
            pauseDownload();
          }
        }
      }
    }
  };

  /**
   * Removes the listener first, so onTaskUpdate does not handle the PAUSED change made below, and
   * shows DOWNLOAD_FAILED so the retry view appears. With no task under taskKey there is nothing
   * to pause.
   */
  private void pauseDownload() {
    PhoenixApplication.getTaskMessageCenter().removeListener(taskListener);
    updateStatus(Status.DOWNLOAD_FAILED);

    TaskInfo task = DownloadTasks.getTaskByKey(taskKey);
    if (task == null) {
      return;
    }
    DownloadTasks.updateTaskStatus(task.id, TaskInfo.TaskStatus.PAUSED);
  }

  /**
   * Returns false without starting anything when the activity is gone or finishing, when the
   * network is down (a toast is shown 82 dp above the bottom), or when storage is short.
   */
  private boolean tryStartDownload(Format format, String dir, String name) {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing()) {
      return false;
    }

    if (!NetworkUtil.isNetworkConnected(activity)) {
      Toast toast = Toast.makeText(activity, getString(R.string.tips_no_notwork),
          Toast.LENGTH_LONG);
      toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dpToPx(PhoenixApplication.getAppContext(), 82));
      toast.show();
      return false;
    }

    // An unavailable directory counts as 0 bytes free, so the storage dialog is shown.
    long available = 0;
    if (Config.isDirAvailable(dir)) {
      available = FileUtil.getAvailableBytes(dir);
    }
    // keep 10 MB of headroom beyond the file size
    final long leastAvailable = format.getSize() + 10485760L;
    // Example: a 50,000,000-byte format needs more than 60,485,760 bytes free; exactly 60,485,760
    // still fails because the check is <=.
    if (available <= leastAvailable) {
      StorageSpaceDialog.show(getActivity(), Config.getVideoDownloadDir(), leastAvailable);
      return false;
    }

    // Starts the download task and records the chosen format; the local broadcast tells other
    // components that a download began.
    FileNames.download(videoInfo, format, dir, name, null, false, false);
    FormatUsageRecorder.record(format);

    LocalBroadcastManager.getInstance(PhoenixApplication.getAppContext())
        .sendBroadcast(new Intent("event.download_started"));

    return true;
  }

  /**
   * Called from both cancelDownload and onDetach, so a cancelled dialog runs through it twice.
   */
  private void releaseSubscriptions() {
    if (resolveSubscription != null) {
      resolveSubscription.unsubscribe();
    }
    if (shareLinkSubscription != null) {
      shareLinkSubscription.unsubscribe();
    }
    PhoenixApplication.getTaskMessageCenter().removeListener(taskListener);
  }

  /**
   * Each state carries the key that reportShare sends as share_status.
   */
  enum Status {
    RESOLVING_URL("resolving"),
    RESOLVE_URL_FAILED("resolve_failed"),
    DOWNLOADING("downloading"),
    DOWNLOAD_FAILED("download_failed");

    String key;

    Status(String key) {
      this.key = key;
    }
  }

  /**
   * Builds a Share event with the action, the position source, the title and the whole seconds
   * since startTime. Status, URL, format tag and share details are added only when present; for
   * example, a call 4,500 ms after startTime reports an elapsed time of 4.
   */
  private void reportShare(String action) {
    ReportProperty reportPropertyBuilder = new ReportPropertyBuilder();
    reportPropertyBuilder.setEventName("Share")
        .setAction(action)
        .setProperty("share_type", "video")
        .setProperty("position_source", positionSource)
        .setProperty("title", title)
        .setProperty("elapsed", (System.currentTimeMillis() - startTime) / 1000L);
    if (status != null) {
      reportPropertyBuilder.setProperty("share_status", status.key);
    }

    if (!TextUtils.isEmpty(targetUrl)) {
      reportPropertyBuilder.setProperty("content_url", targetUrl);
    }

    if (format != null) {
      reportPropertyBuilder.setProperty("format_tag", format.getTag());
    }

    if (shareDetailInfo != null) {
      reportPropertyBuilder.setProperty("content_id", shareDetailInfo.contentId)
          .setProperty("snap_list_id", shareDetailInfo.snapListId)
          .setProperty("creator_id", shareDetailInfo.creatorId)
          .setProperty("category", shareDetailInfo.category)
          .setProperty("editor", shareDetailInfo.editor)
          .setExtra(shareDetailInfo.extra);
    }

    AnalyticsManager.getInstance().report(reportPropertyBuilder);
  }

  /**
   * The watch version sends a different content type, and the duration is cast to int for the
   * request.
   */
  private void requestShareLink() {
    String requestUrl = ShareRequestUtil.getRequestUrl(getContext());
    String contentType = "video";
    if (PhoenixApplication.getFeatureConfig().isWatchVersion()) {
      contentType = "watch_video";
    }
    shareLinkSubscription =
        shareLinkService.getShareLink(requestUrl, contentType, targetUrl, title, (int) videoInfo.getDuration(),
            videoInfo.getThumbnailUrl(), shareDetailInfo == null ? null : shareDetailInfo.contentId, null, null)
            .subscribe(new Action1<SharelinkResponse>() {
              @Override
              public void call(SharelinkResponse response) {
                // An empty shortened URL falls back to targetUrl; the error handler does nothing,
                // so a failed request leaves shareLink as it was.
                shareLink = TextUtils.isEmpty(response.shortenUrl) ? targetUrl : response.shortenUrl;
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
              }
            });
  }
}
