/*
 * Checks a server for a newer build of this app, caches the answer in shared preferences,
 * downloads the APK through an UpgradeDownloadTask, and then installs it, posts a notification or
 * shows a dialog or popup, depending on how the check began. Manual checks
 * (checkUpgradeWithDialog, startUpgrade(Context), the about dialog) and automatic checks
 * (checkUpgradeFromActivity, checkUpgradeInBackground) run an Rx chain on the io scheduler that
 * ends in startUpgrade. That task reports back through onDownloadResult. Three cached configs
 * (self, latest and last downloaded) live in static fields backed by preference entries stamped
 * with the app's version code, and a save replaces an entry only with a strictly newer valid
 * config. The Activity recorded by checkUpgradeFromActivity is held weakly and cleared by the next
 * download result.
 */
package com.alvatix.premium.selfupgrade;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mobiu.downloader.R;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.mything.MyThingItem;
import com.alvatix.premium.selfupgrade.incremental_upgrade.IUpgradeDownloader;
import com.alvatix.premium.selfupgrade.incremental_upgrade.UpgradeConfig;
import com.alvatix.premium.views.CommonPopupView;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.wandoujia.base.utils.PackageUtils;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SharePrefSubmitor;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.view.SimpleMaterialDesignDialog;
import com.wandoujia.download.rpc.DownloadConstants;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Random;

import app.download.ApkInstaller;
import app.download.AppComponent;
import app.download.IoScheduler;
import app.download.Injector;
import app.download.Logger;
import app.download.DownloadTaskInfo;
import app.download.PopupManager;
import app.download.RegionProvider;
import app.download.ShareLayoutInflater;
import app.download.TooltipState;
import app.download.UpgradeApi;
import app.download.UpgradeCallback;
import app.download.UpgradeDownloadInfo;
import app.download.UpgradeDownloadTask;
import app.download.UpgradePopupFactory;
import app.download.UpgradeReporter;
import app.download.UpgradeStatusFormatter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CheckSelfUpgradeManager implements UpgradeDownloadTask.Callback {
    /**
     * Keys in Config.genericConfigPrefs(). The two RESULT keys and the downloaded-APK key hold
     * JSON written by toJson. The VERSION/TIME pairs feed shouldShowAgain, and the check-time key
     * feeds the same-day tests in checkUpgrade and scheduleUpgradeCheck.
     */
    private static final String KEY_RESULT_LATEST = "last_latest_upgrade_result";
    private static final String KEY_RESULT_SELF = "last_self_upgrade_result";
    private static final String KEY_LAST_CHECK_SELF_UPGRADE_TIME = "last_check_self_upgrade_time";
    private static final String KEY_LAST_SHOW_NOTIFICATION_SELF_UPGRADE_VERSION = "last_show_notification_self_upgrade_version";
    private static final String KEY_LAST_SHOW_NOTIFICATION_SELF_UPGRADE_TIME = "last_show_notification_self_upgrade_time";
    private static final String KEY_LAST_SHOW_POPUP_SELF_UPGRADE_VERSION = "last_show_popup_self_upgrade_version";
    private static final String KEY_LAST_SHOW_POPUP_SELF_UPGRADE_TIME = "last_show_popup_self_upgrade_time";
    private static final String KEY_LAST_APK_DOWNLOADED_UPGRADE_CONFIG = "last_apk_downloaded_upgrade_config";
    private static final String KEY_LAST_SHOW_ME_TAB_POINT_VERSION = "last_show_me_tab_point_version";
    private static final String KEY_LAST_SHOW_ME_TAB_POINT_TIME = "last_show_me_tab_point_time";

    /**
     * Delay before the next alarm when no check has completed today, used by scheduleUpgradeCheck.
     */
    private static final int UPDATE_CHECK_HOURS = 2;

    /**
     * Lazily created by getInstance. Instance state (activityRef, upgradeTask) is shared by every
     * caller, while the caches and dialogs below are static.
     */
    private static CheckSelfUpgradeManager instance;
    /**
     * Weak so the manager does not keep a finished Activity alive. It is set only by
     * checkUpgradeFromActivity and is cleared at the start of each handleDownloadResult, so it
     * applies to one download result at most.
     */
    private WeakReference<Activity> activityRef;
    /**
     * startUpgrade replaces this with a fresh task on every call without touching the previous
     * one, and reset drops it.
     */
    private UpgradeDownloadTask upgradeTask;
    /**
     * One shared dialog for manual checks. showProgressDialog overwrites it, and
     * dismissProgressDialog always nulls it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Creation is guarded by the class lock, so concurrent first calls still produce one instance.
     */
    public static CheckSelfUpgradeManager getInstance() {
        synchronized (CheckSelfUpgradeManager.class) {
            if (null == instance) {
                instance = new CheckSelfUpgradeManager();
            }
        }
        return instance;
    }

    private CheckSelfUpgradeManager() {
    }

    /**
     * A null argument clears the reference instead of wrapping null, so getActivity has a single
     * null path.
     */
    private void setActivity(Activity activity) {
        if (null == activity) {
            activityRef = null;
        } else {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Returns null when no Activity was set, when the reference was cleared, or when the Activity
     * has been garbage-collected. handleDownloadResult treats all three alike as having no
     * foreground screen.
     */
    private Activity getActivity() {
        if (null != activityRef) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Starts a new download task with this manager as its callback. The result arrives later in
     * onDownloadResult together with the mode and config given here.
     */
    public void startUpgrade(IUpgradeDownloader.DownloadMode downloadMode, UpgradeConfig config) {
        upgradeTask = new UpgradeDownloadTask();
        upgradeTask.start(downloadMode, config, this);
    }

    /**
     * Converts the downloader's info into the DownloadTaskInfo shape that handleDownloadResult
     * verifies and installs from. A null input gives null, and handleDownloadResult then skips the
     * package check.
     */
    private DownloadTaskInfo createDownloadTask(UpgradeDownloadInfo info) {
        if (info == null) {
            return null;
        }
        DownloadTaskInfo downloadTask = new DownloadTaskInfo(info.taskId);
        // The package is this app's own, because the downloaded APK is always an upgrade of the
        // running app.
        downloadTask.setPackageName(PhoenixApplication.getInstance().getPackageName());
        downloadTask.setFileName(info.getFileName());
        downloadTask.fileSize = info.fileSize;
        downloadTask.fileMd5 = info.fileMd5;
        downloadTask.setSavePath(info.getSavePath());
        downloadTask.fileCategory = info.fileCategory;
        downloadTask.source = info.source;
        downloadTask.contentType = TaskInfo.ContentType.APK;
        return downloadTask;
    }

    /**
     * Manual check with progress UI: the cache is bypassed and result toasts are enabled. The
     * dialog opened here is dismissed by checkUpgrade when the stream completes or fails.
     */
    public static void checkUpgradeWithDialog(Context context) {
        showProgressDialog(context);
        checkUpgrade(IUpgradeDownloader.DownloadMode.MANUALLY, false, context, true);
    }

    private static void showProgressDialog(Context context) {
        // Indeterminate and not cancelable, so it stays up until dismissProgressDialog runs.
        progressDialog = ProgressDialog.show(context, "", context.getString(com.wandoujia.rpc.R.string.setting_dialog_content_update), true, false);
    }

    /**
     * The reference is always cleared, whether or not the dialog could be dismissed.
     */
    private static void dismissProgressDialog() {
        // Dismissing a dialog whose Activity is gone can throw, so the dismiss happens only while
        // the dialog is showing and its context is still valid.
        if (progressDialog != null && progressDialog.isShowing() && SystemUtil.isActivityValid(progressDialog.getContext())) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Gets an upgrade config, from cache or network, on an io thread and hands it to startUpgrade
     * on the main thread. An invalid config ends the check, with an "already newest" toast only
     * when showToast is set and a context was given. Errors dismiss the progress dialog and may
     * toast a failure, and completion also dismisses it, so a manual check always closes its
     * dialog.
     */
    private static void checkUpgrade(final IUpgradeDownloader.DownloadMode downloadMode, final boolean useCache, final Context context, final boolean showToast) {
        Observable.just(useCache).flatMap(new Func1<Boolean, Observable<? extends UpgradeConfig>>() {
            @Override
            public Observable<? extends UpgradeConfig> call(Boolean aBoolean) {
                UpgradeConfig upgradeConfig = null;
                // The cached self config is used only when caching is asked for and the last
                // successful fetch happened today. Otherwise, or when nothing usable is cached,
                // the server is asked again.
                if (aBoolean && DateUtils.isToday(getLastCheckTime())) {
                    upgradeConfig = getSelfUpgradeConfig();
                }
                if (null == upgradeConfig) {
                    // This runs before the fetch saves a new check time, so it sees the previous
                    // time. If that time is not today, the next alarm is set two hours out.
                    scheduleUpgradeCheck();
                    return fetchSelfUpgradeConfig(PhoenixApplication.getInstance());
                }
                return Observable.just(upgradeConfig);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UpgradeConfig>() {
                    @Override
                    public void call(UpgradeConfig config) {
                        if (!isUpgradeConfigValid(config)) {
                            if (showToast && null != context) {
                                Toast.makeText(context, com.wandoujia.rpc.R.string.setting_dialog_already_new_version, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The same download mode is passed on, so handleDownloadResult later knows
                        // whether to install directly or to notify or show a dialog.
                        getInstance().startUpgrade(downloadMode, config);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        if (showToast && null != context) {
                            Toast.makeText(context, com.wandoujia.rpc.R.string.setting_toast_update_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        dismissProgressDialog();
                    }
                });
    }

    private static void checkUpgradeAutomatically(boolean useCache) {
        // Automatic checks carry no context, so no toast can appear, and the progress-dialog
        // dismissal finds nothing to close.
        checkUpgrade(IUpgradeDownloader.DownloadMode.AUTOMATIC, useCache, null, false);
    }

    public static void checkUpgradeFromActivity(Activity activity) {
        // Remembers the Activity so that the download result for this check can show a dialog on
        // it instead of a notification.
        getInstance().setActivity(activity);
        checkUpgradeAutomatically(true);
    }

    public static void checkUpgradeInBackground() {
        checkUpgradeAutomatically(true);
    }

    /**
     * Posts the upgrade notification. After a successful download, tapping it sends a
     * package-scoped broadcast carrying the download's content URI. Otherwise it opens an activity
     * for the self-update action. A show event is reported with status 1 or 0 first.
     */
    private static void showUpgradeNotification(UpgradeConfig config, boolean isDownloadSuccess, long taskId) {
        reportShowEvent("notification", (isDownloadSuccess ? 1 : 0));
        Context context = PhoenixApplication.getInstance();
        PendingIntent pIntent;
        if (isDownloadSuccess) {
            Intent intent = new Intent("phoenix.intent.action.DOWNLOAD_OPEN_SELF_UPGRADE_APK");
            intent.setPackage(context.getPackageName());
            // For example, taskId 42 gives the downloads content URI with "/42" appended, which
            // identifies the finished APK to the broadcast receiver.
            Uri uri = ContentUris.withAppendedId(DownloadConstants.Downloads.CONTENT_URI, taskId);
            intent.setData(uri);
            intent.putExtra("launch_from", "notification_self_upgrade");
            pIntent = PendingIntent.getBroadcast(PhoenixApplication.getInstance(), 0, intent, 0);
        } else {
            Intent intent = new Intent();
            intent.setPackage(PhoenixApplication.getInstance().getPackageName());
            intent.setAction("phoenix.intent.action.ACTION_SELF_UPDATE_AVAILABLE");
            intent.putExtra("launch_from", "notification_self_upgrade");
            // NEW_TASK is needed because the intent is started from the application context.
            // CLEAR_TOP reuses an existing instance of the target on the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pIntent = PendingIntent
                    .getActivity(PhoenixApplication.getInstance(), 0, intent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // Formats as "<update label>: <update title>", and the body as "<app name> <version>
        // <upgrade label in lower case>".
        String title = String.format("%s: %s", PhoenixApplication.getInstance().getResources().getString(com.wandoujia.rpc.R.string.update), config.getUpdateTitle());
        String text = String.format("%s %s %s",
                context.getResources().getString(com.wandoujia.rpc.R.string.app_name), config.getVersion(),
                context.getResources().getString(com.wandoujia.rpc.R.string.upgrade).toLowerCase());
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.a1y);
        Bitmap bigPicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.a1z);

        Notification notifyObj = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_stat_alvatix)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture)
                        .bigLargeIcon(null))
                .build();

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.log("CheckSelfUpgradeManager.showSelfUpdateNotification");
        // A fixed id, so a later upgrade notification replaces an earlier one instead of stacking.
        nm.notify(10205, notifyObj);
    }

    /**
     * Sets one wake-up alarm that broadcasts the CHECK_SELF_UPGRADE action inside this package. It
     * is called from checkUpgrade before each network fetch, so every fetch schedules the next
     * check.
     */
    static void scheduleUpgradeCheck() {
        final long triggerTime;
        if (DateUtils.isToday(getLastCheckTime())) {
            //Already checked today, so the next check is planned for the next day
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            //set next day at 15:00
            calendar.set(Calendar.HOUR_OF_DAY, 15);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            //append a random delay of up to 7 hours
            Random rnd = new Random();
            // For example, a draw of 3,600,000 ms moves the trigger from tomorrow 15:00 to
            // tomorrow 16:00. The upper bound keeps every trigger before 22:00.
            long delayTime = rnd.nextInt(25200000);
            triggerTime = calendar.getTimeInMillis() + delayTime;
        } else {
            //It has not been checked today and it will be checked again after 2 hours
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, UPDATE_CHECK_HOURS);
            triggerTime = calendar.getTimeInMillis();
        }
        Intent intent = new Intent("phoenix.intent.action.CHECK_SELF_UPGRADE");
        intent.setPackage(PhoenixApplication.getInstance().getPackageName());
        // FLAG_NO_CREATE returns the existing matching PendingIntent, if any, so a pending alarm
        // is reused rather than duplicated. Only when none exists is a one-shot one created.
        PendingIntent pending = PendingIntent.getBroadcast(PhoenixApplication.getInstance(), 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (null == pending) {
            pending = PendingIntent.getBroadcast(PhoenixApplication.getInstance(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager alarmManager = (AlarmManager) PhoenixApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with an equal PendingIntent replaces the earlier alarm, so at most one
        // check is pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
    }

    /**
     * Fills an about-style dialog. When the latest-upgrade switch is on and the build is not beta,
     * the latest endpoint is queried, otherwise the self-upgrade endpoint. Results arrive
     * asynchronously in the given text view and progress bar.
     */
    public static void setupUpgradeDialog(Context context, View view, SimpleMaterialDesignDialog
            dialog) {
        TextView textView = (TextView) view.findViewById(R.id.ia);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ib);

        if (isUpgradeCheckEnabled(context)) {
            loadLatestUpgradeInfo(context, dialog, textView, progressBar);
        } else {
            loadSelfUpgradeInfo(context, dialog, textView, progressBar);
        }
    }

    /**
     * Shows the up-to-date text and gives the view wrap-content size with a bottom margin, since
     * no button row follows it in this case.
     */
    private static void showAlreadyUpToDate(Context context, TextView textView) {
        textView.setText(com.wandoujia.rpc.R.string.setting_dialog_already_new_version);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,
                0,
                0,
                context.getResources()
                        .getDimensionPixelSize(R.dimen.h_));
        textView.setLayoutParams(layoutParams);
    }

    private static void loadSelfUpgradeInfo(final Context context, final SimpleMaterialDesignDialog
            dialog, final TextView textView, final ProgressBar progressBar) {
        subscribeUpgradeInfo(fetchSelfUpgradeConfig(context), context, dialog, textView, progressBar);
    }

    private static void loadLatestUpgradeInfo(final Context context, final SimpleMaterialDesignDialog
            dialog, final TextView textView, final ProgressBar progressBar) {
        subscribeUpgradeInfo(fetchLatestUpgradeConfig(context), context, dialog, textView, progressBar);
    }

    /**
     * Runs the fetch on io and updates the views on the main thread. A failure hides the spinner
     * and shows the failure text, and a config goes to showUpgradeInfo.
     */
    private static void subscribeUpgradeInfo(Observable<UpgradeConfig> observable, final Context context, final SimpleMaterialDesignDialog
            dialog, final TextView textView, final ProgressBar bar) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpgradeConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        bar.setVisibility(View.GONE);
                        textView.setText(com.wandoujia.rpc.R.string.setting_toast_update_failed);
                    }

                    @Override
                    public void onNext(UpgradeConfig config) {
                        showUpgradeInfo(config, bar, context, textView, dialog);
                    }
                });

    }

    /**
     * Decides between the fetched config and the cached self config, then either reports up to
     * date or shows the version with an "update now" button. The dialog is shown only while the
     * context is still a valid Activity, so a late result on a closed screen only updates the text
     * view.
     */
    private static void showUpgradeInfo(final UpgradeConfig original, ProgressBar bar, final Context context, TextView textView, final SimpleMaterialDesignDialog dialog) {
        // The fetched config wins only when it is strictly newer than the cached self config.
        // Otherwise the cached one is shown, even when the fetch returned an invalid config.
        final UpgradeConfig config = resolveUpgradeConfig(original);
        bar.setVisibility(View.GONE);
        if (!isUpgradeConfigValid(config)) {
            showAlreadyUpToDate(context, textView);
            return;
        }
        final String version = config.meta.version;
        textView.setText(String
                .format("%s: \n%s",
                        context.getString(com.wandoujia.rpc.R.string.setting_dialog_find_new_version),
                        version));
        if (SystemUtil.isActivityValid(context)) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    reportClickEvent("about_dialog_update", true);

                    CheckSelfUpgradeManager.getInstance().startUpgrade(IUpgradeDownloader.DownloadMode.MANUALLY, config);
                    // Starts a manual download, which installs directly when it succeeds, and then
                    // opens the download list.
                    NavigationManager.openMyThing(context, MyThingItem.DOWNLOAD);
                }
            };
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(com.wandoujia.rpc.R.string.self_update_now), listener, null);
            dialog.show();
            // Status -1 marks a show event that has no download outcome.
            reportShowEvent("about_dialog", -1);
        }
    }

    /**
     * Defaults to enabled when the switch was never written. Beta builds always return false.
     */
    public static boolean isUpgradeCheckEnabled(Context context) {
        return context.getSharedPreferences("pref.switches", Context.MODE_PRIVATE)
                .getBoolean("key.enable_check_latest_upgrade", true) && !SystemUtil.isBeta();
    }

    /**
     * Builds a cold Observable: nothing runs until it is subscribed. The locale lookup then calls
     * the self-upgrade API, and each config that arrives is cached and broadcast by
     * onSelfUpgradeFetched before subscribers see it.
     */
    public static Observable<UpgradeConfig> fetchSelfUpgradeConfig(Context context) {
        Observable<UpgradeConfig> observable = RegionProvider.getLocaleInfo(context)
                .flatMap(new Func1<String[], Observable<UpgradeConfig>>() {
                    @Override
                    public Observable<UpgradeConfig> call(String[] strings) {
                        AppComponent component = (AppComponent) Injector.getComponent(PhoenixApplication.getInstance());
                        UpgradeApi api = component.getUpgradeApi();

                        UpgradeReporter.logEvent("Upgrade");

                        // The API takes the second locale element first and the first element
                        // second.
                        return api.fetchSelfUpgrade(strings[1], strings[0]);
                    }
                })
                .doOnNext(new Action1<UpgradeConfig>() {
                    @Override
                    public void call(UpgradeConfig upgradeConfig) {
                        onSelfUpgradeFetched(upgradeConfig);
                    }
                });
        return observable;
    }


    /**
     * Same as fetchSelfUpgradeConfig but against the latest-upgrade endpoint, and each result goes
     * to onLatestUpgradeFetched, which does not touch the last-check time.
     */
    public static Observable<UpgradeConfig> fetchLatestUpgradeConfig(Context context) {
        Observable<UpgradeConfig> observable = RegionProvider.getLocaleInfo(context)
                .flatMap(new Func1<String[], Observable<UpgradeConfig>>() {

                    @Override
                    public Observable<UpgradeConfig> call(String[] strings) {
                        AppComponent component = (AppComponent) Injector.getComponent(PhoenixApplication
                                .getInstance());
                        UpgradeApi api = component.getUpgradeApi();

                        UpgradeReporter.logEvent("LatestUpgrade");

                        return api.fetchLatestUpgrade(strings[1], strings[0]);
                    }
                })
                .doOnNext(new Action1<UpgradeConfig>() {
                    @Override
                    public void call(UpgradeConfig upgradeConfig) {
                        onLatestUpgradeFetched(upgradeConfig);
                    }
                });

        return observable;
    }

    /**
     * A null config leaves the check time unchanged, so the next cached check fetches again. When
     * the fetched config is not newer than the cached one, the cached config decides whether the
     * "new version" broadcast and the RxBus event are sent.
     */
    private static void onSelfUpgradeFetched(UpgradeConfig config) {
        if (config != null) {
            saveLastCheckTime(System.currentTimeMillis());
            if (!saveSelfUpgradeConfig(config)) {
                config = getSelfUpgradeConfig();
            }
        }
        if (isUpgradeConfigValid(config)) {
            PhoenixApplication.getInstance().sendBroadcast(new Intent("phoenix.intent.action.NEW_VERSION_AVIABLE"));
            RxBus.getInstance().send(1091);
        }
    }

    /**
     * Sends the RxBus event only when the stored latest config actually changed, so repeated
     * identical fetches stay silent.
     */
    private static void onLatestUpgradeFetched(UpgradeConfig config) {
        if (config != null) {
            if (saveLatestUpgradeConfig(config)) {
                RxBus.getInstance().send(1091);
            }
        }
    }

    /**
     * Logs one result for every call, including calls made inside isNewerUpgrade and the cache
     * lookups, so a single check can log several results. Validity depends on the config's update
     * flag and on whether the patch or full path applies.
     */
    public static boolean isUpgradeConfigValid(UpgradeConfig config) {
        if (config == null) {
            UpgradeReporter.logResult("ConfigIsNull");
            return false;
        }

        if (!config.update) {
            UpgradeReporter.logResult("CannotUpgrade");
            return false;
        }

        // Configs that use patch updates are judged only by canPatchUpdate, and all others only by
        // canFullUpdate.
        if (config.usePatchUpdate()) {
            UpgradeReporter.logResult(config.canPatchUpdate() ? "CanPathUpgrade" : "CannotUpgrade");
            return config.canPatchUpdate();
        } else {
            UpgradeReporter.logResult(config.canFullUpdate() ? "CanFullUpgrade" : "CannotUpgrade");
            return config.canFullUpdate();
        }
    }

    /**
     * Shows a non-cancelable dialog whose two buttons either close the calling Activity or start a
     * manual download. Any exception while building it is printed and skips the show report.
     */
    private static void showForceUpdateDialog(final UpgradeConfig config, final Activity activity, boolean isSuccess) {
        if (!SystemUtil.isActivityValid(activity)) {
            return;
        }
        try {
            View layout = ShareLayoutInflater.inflate(activity, R.layout.ik);

            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).show();
            // Marks the tooltip state as shown, so the tooltip logic can see that a dialog
            // occupies the screen.
            TooltipState.markShown();

            layout.findViewById(R.id.n0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    reportClickEvent("force_update_dialog", false);

                    // Refusing the upgrade finishes the Activity the dialog was shown on.
                    activity.finish();
                }
            });

            layout.findViewById(R.id.z5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    reportClickEvent("force_update_dialog", true);

                    if (null != config) {
                        getInstance().startUpgrade(IUpgradeDownloader.DownloadMode.MANUALLY, config);
                    }
                }
            });

            String link = String
                    .format("<a href=%1$s>%2$s</a>", "http://www.app-download.example/",
                            activity.getString(com.wandoujia.rpc.R.string.upgrade_manually));
            TextView linkView = (TextView) layout.findViewById(R.id.z6);
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            linkView.setText(Html.fromHtml(link));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        reportShowEvent("force_update_dialog", (isSuccess ? 1 : 0));
    }

    /**
     * Shows the older popup style with an optional banner bitmap (null when none could be loaded).
     * Dismissing it triggers a cached background check. The popup version and time are saved only
     * after a successful show, so a failed show does not start the popup interval.
     */
    static void showPopupWithBitmap(UpgradeConfig config, Activity activity, boolean isSuccess, Bitmap bitmap, UpgradeCallback callback) {
        if (!SystemUtil.isActivityValid(activity)) {
            return;
        }
        try {
            final CommonPopupView commonPopupView = CommonPopupView.create(activity);
            View view = UpgradePopupFactory.createView(activity, commonPopupView, config, bitmap, callback);
            commonPopupView.setContentView(view);
            commonPopupView.setCancelable(false);
            commonPopupView.setOnDismissListener(new CommonPopupView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Uses cached results today, so dismissing normally does not cause a network
                    // call.
                    checkUpgradeInBackground();
                }
            });
            commonPopupView.show();
            TooltipState.markShown();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        savePopupVersion(config.getVersion());
        reportShowEvent("normal_update_dialog", (isSuccess ? 1 : 0));
    }

    /**
     * Newer popup style: centred, not draggable, with a dark mask and no content background. As in
     * showPopupWithBitmap, dismissal triggers a cached background check, and the show is recorded
     * for shouldShowPopup throttling only after it succeeds. The strong flag only changes the
     * popup content and the reported event name.
     */
    public static void showPopupUpgrade(UpgradeConfig config, Activity activity, boolean isSuccess, UpgradeCallback callback, boolean isStrongMode) {
        if (!SystemUtil.isActivityValid(activity)) {
            return;
        }
        try {
            final CommonPopupView commonPopupView = CommonPopupView.create(activity);
            commonPopupView.setCancelable(false);
            View view = UpgradePopupFactory.createView(activity, commonPopupView, config, callback, isStrongMode);
            commonPopupView.setDragEnable(false);
            commonPopupView.setMaskBackground(new ColorDrawable(Color.parseColor("#7f000000")));
            commonPopupView.setCenterInParent(true);
            // When the config asks for a second upgrade dialog, the back key must not dismiss this
            // one.
            commonPopupView.setIfBackDismiss(!Config.shouldShowUpgradeSecondDialog());
            commonPopupView.setIsContentViewNeedBackground(false);
            commonPopupView.setContentView(view);
            commonPopupView.setOnDismissListener(new CommonPopupView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    checkUpgradeInBackground();
                }
            });
            commonPopupView.show();
            TooltipState.markShown();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        savePopupVersion(config.getVersion());
        reportShowEvent(isStrongMode ? "new_force_update_dialog" : "normal_update_dialog", (isSuccess ? 1 : 0));
    }

    /**
     * Prefers the cached self config and falls back to the cached latest config. Loading fills the
     * static fields, so later calls skip the preference read.
     */
    public static boolean hasUpgradeAvailable() {
        if (selfUpgradeConfig == null) {
            selfUpgradeConfig = getSelfUpgradeConfig();
        }

        if (isUpgradeConfigValid(selfUpgradeConfig)) {
            return true;
        }

        if (latestUpgradeConfig == null) {
            // Passing the field, which is null at this point, forces a read from preferences.
            latestUpgradeConfig = loadCachedUpgradeConfig(getResultKey(true), latestUpgradeConfig);
        }

        return isUpgradeConfigValid(latestUpgradeConfig);
    }

    /**
     * Same lookup order as hasUpgradeAvailable, returning the config found or null when neither is
     * valid.
     */
    public static UpgradeConfig getAvailableUpgradeConfig() {
        if (selfUpgradeConfig == null) {
            selfUpgradeConfig = getSelfUpgradeConfig();
        }

        if (isUpgradeConfigValid(selfUpgradeConfig)) {
            return selfUpgradeConfig;
        }

        if (latestUpgradeConfig == null) {
            latestUpgradeConfig = loadCachedUpgradeConfig(getResultKey(true), latestUpgradeConfig);
        }

        if (isUpgradeConfigValid(latestUpgradeConfig)) {
            return latestUpgradeConfig;
        }

        return null;
    }

    /**
     * In-memory copies of the three cached configs. Null means not loaded yet, and
     * loadCachedUpgradeConfig returns a non-null field without reading preferences.
     */
    private static UpgradeConfig latestUpgradeConfig;
    private static UpgradeConfig selfUpgradeConfig;
    private static UpgradeConfig lastDownloadedApkConfig;


    /**
     * Returns the in-memory copy if set, otherwise the stored one, without assigning it to the
     * field.
     */
    public static UpgradeConfig getSelfUpgradeConfig() {
        return loadCachedUpgradeConfig(getResultKey(false), selfUpgradeConfig);
    }

    public static UpgradeConfig getLastDownloadedApkConfig() {
        return loadCachedUpgradeConfig(KEY_LAST_APK_DOWNLOADED_UPGRADE_CONFIG, lastDownloadedApkConfig);
    }

    /**
     * Stores a config only when it is strictly newer than the stored one, and returns whether it
     * did. Null removes the stored entry. The editor is submitted in every case.
     */
    private static boolean saveLastDownloadedApkConfig(UpgradeConfig config) {
        SharedPreferences.Editor editor = Config.genericConfigPrefs().edit();
        boolean needNotify = false;
        if (null == config) {
            editor.remove(KEY_LAST_APK_DOWNLOADED_UPGRADE_CONFIG);
        } else {
            final UpgradeConfig cached = getLastDownloadedApkConfig();
            if (isNewerUpgrade(config, cached)) {
                lastDownloadedApkConfig = config;
                final String content = toJson(config);
                editor.putString(KEY_LAST_APK_DOWNLOADED_UPGRADE_CONFIG, content);
                needNotify = true;
            }
        }
        SharePrefSubmitor.submit(editor);
        return needNotify;
    }

    /**
     * Returns the in-memory value when present. Otherwise the JSON under the key is parsed and
     * accepted only when the app version code stamped into it is at least the running app's, so
     * entries written by an older build are ignored. Malformed JSON and a missing key both give
     * null.
     */
    private static UpgradeConfig loadCachedUpgradeConfig(String key, UpgradeConfig value) {
        if (null != value) {
            return value;
        }
        final String content = Config.genericConfigPrefs().getString(key, "");
        UpgradeConfig config = null;
        if (!TextUtils.isEmpty(content)) {
            LocalUpdateConfig localConfig = null;
            try {
                localConfig = new Gson().fromJson(content, new TypeToken<LocalUpdateConfig>() {
                }.getType());
            } catch (JsonParseException e) {
                // a malformed cache entry is treated as missing
            }
            // For example, an entry stamped 300 is ignored once the app is at 301, but is used by
            // builds 300 and 299.
            if (null != localConfig && localConfig.getVersionCode() >= SystemUtil.getVersionCode(PhoenixApplication.getInstance())) {
                config = localConfig.getConfig();
            }
        }
        return config;
    }

    private static UpgradeConfig resolveUpgradeConfig(UpgradeConfig output) {
        final UpgradeConfig self = getSelfUpgradeConfig();
        if (isNewerUpgrade(output, self)) {
            return output;
        } else {
            return self;
        }
    }

    /**
     * Same rule as saveLastDownloadedApkConfig, applied to the self key and field. The boolean
     * tells onSelfUpgradeFetched whether the fetched config replaced the cache.
     */
    private static boolean saveSelfUpgradeConfig(UpgradeConfig config) {
        SharedPreferences.Editor editor = Config.genericConfigPrefs().edit();
        boolean needNotify = false;
        if (null == config) {
            editor.remove(getResultKey(false));
        } else {
            final UpgradeConfig cached = getSelfUpgradeConfig();
            if (isNewerUpgrade(config, cached)) {
                selfUpgradeConfig = config;
                final String content = toJson(config);
                editor.putString(getResultKey(false), content);
                needNotify = true;
            }
        }
        SharePrefSubmitor.submit(editor);
        return needNotify;
    }

    /**
     * First takes the newer of the fetched config and the cached self config, then stores that
     * only when it is strictly newer than the cached latest. The latest entry therefore never
     * drops below the self entry at the time of saving.
     */
    private static boolean saveLatestUpgradeConfig(UpgradeConfig config) {
        SharedPreferences.Editor editor = Config.genericConfigPrefs().edit();
        boolean changed = false;
        if (null == config) {
            editor.remove(getResultKey(true));
        } else {
            UpgradeConfig newer;
            final UpgradeConfig self = getSelfUpgradeConfig();
            if (isNewerUpgrade(config, self)) {
                newer = config;
            } else {
                newer = self;
            }

            final UpgradeConfig cached = loadCachedUpgradeConfig(getResultKey(true), latestUpgradeConfig);
            if (isNewerUpgrade(newer, cached)) {
                changed = true;
                latestUpgradeConfig = newer;

                final String content = toJson(newer);
                editor.putString(getResultKey(true), content);
            }
        }
        SharePrefSubmitor.submit(editor);
        return changed;
    }

    /**
     * Gson envelope that stamps a cached config with the app version code current when it was
     * written, and loadCachedUpgradeConfig compares that stamp.
     */
    public static class LocalUpdateConfig implements Serializable {
        private int versionCode;
        private UpgradeConfig config;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public UpgradeConfig getConfig() {
            return config;
        }

        public void setConfig(UpgradeConfig config) {
            this.config = config;
        }
    }

    /**
     * Wraps the config with the running app's version code before serializing, which is the stamp
     * that loadCachedUpgradeConfig checks.
     */
    private static String toJson(UpgradeConfig config) {
        LocalUpdateConfig localConfig = new LocalUpdateConfig();
        localConfig.setVersionCode(SystemUtil.getVersionCode(PhoenixApplication.getInstance()));
        localConfig.setConfig(config);

        return new Gson()
                .toJson(localConfig, new TypeToken<LocalUpdateConfig>() {
                }.getType());
    }

    /**
     * Strict ordering used by every save. An invalid candidate never wins, and any valid candidate
     * beats an invalid one. When either version string is set, the candidate needs its own version
     * string and a strictly higher version code. When both strings are empty, the candidate wins.
     */
    private static boolean isNewerUpgrade(UpgradeConfig newer, UpgradeConfig older) {
        if (!isUpgradeConfigValid(newer)) {
            return false;
        }
        if (!isUpgradeConfigValid(older)) {
            return true;
        }
        if (!TextUtils.isEmpty(newer.getVersion()) || !TextUtils.isEmpty(older.getVersion())) {
            if (!TextUtils.isEmpty(newer.getVersion())) {
                // For example, version codes 120 against 120 give false, and 121 against 120 give
                // true.
                if (newer.getVersionCode() <= older.getVersionCode()) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Records which version was notified and when, the pair read by shouldShowNotification.
     */
    private static void saveNotificationVersion(String version) {
        SharedPreferences.Editor editor = Config.genericConfigPrefs().edit();
        editor.putString(KEY_LAST_SHOW_NOTIFICATION_SELF_UPGRADE_VERSION, version);
        editor.putLong(KEY_LAST_SHOW_NOTIFICATION_SELF_UPGRADE_TIME, System.currentTimeMillis());
        SharePrefSubmitor.submit(editor);
    }

    private static void savePopupVersion(String version) {
        SharedPreferences.Editor editor = Config.genericConfigPrefs().edit();
        editor.putString(KEY_LAST_SHOW_POPUP_SELF_UPGRADE_VERSION, version);
        editor.putLong(KEY_LAST_SHOW_POPUP_SELF_UPGRADE_TIME, System.currentTimeMillis());
        SharePrefSubmitor.submit(editor);
    }

    public static void saveMeTabPointVersion(String version) {
        SharedPreferences.Editor editor = Config.genericConfigPrefs().edit();
        editor.putString(KEY_LAST_SHOW_ME_TAB_POINT_VERSION, version);
        editor.putLong(KEY_LAST_SHOW_ME_TAB_POINT_TIME, System.currentTimeMillis());
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Returns true when the version differs from the stored one, which includes nothing stored
     * yet. Otherwise it returns true only when more than the interval has passed since the stored
     * time. The interval is in seconds: the millisecond difference is divided by 1000 with integer
     * division.
     */
    private static boolean shouldShowAgain(String newVersion, long interval, String versionKey, String timeKey) {
        boolean isNewVersion = !TextUtils.equals(Config.genericConfigPrefs().getString(versionKey, ""),
                newVersion);
        if (isNewVersion) {
            return true;
        }
        final long lastShowed = Config.genericConfigPrefs().getLong(timeKey, 0);
        // For example, an interval of 86400 with a last show 90,000 s ago gives true, and 80,000 s
        // ago gives false.
        return (System.currentTimeMillis() - lastShowed) / 1000 > interval;
    }

    private static boolean shouldShowNotification(UpgradeConfig config) {
        return shouldShowAgain(config.getVersion(), config.getNotifyInterval(), KEY_LAST_SHOW_NOTIFICATION_SELF_UPGRADE_VERSION, KEY_LAST_SHOW_NOTIFICATION_SELF_UPGRADE_TIME);
    }

    public static boolean shouldShowPopup(UpgradeConfig config) {
        // Also false while another popup is active, so upgrade popups never stack on other popups.
        return shouldShowAgain(config.getVersion(), config.getPopupInterval(), KEY_LAST_SHOW_POPUP_SELF_UPGRADE_VERSION, KEY_LAST_SHOW_POPUP_SELF_UPGRADE_TIME) && !PopupManager.hasActivePopup();
    }

    /**
     * Zero when never saved, which DateUtils.isToday reports as not today, so a first check always
     * fetches.
     */
    public static long getLastCheckTime() {
        return Config.genericConfigPrefs().getLong(KEY_LAST_CHECK_SELF_UPGRADE_TIME, 0);
    }

    public static void saveLastCheckTime(long time) {
        SharedPreferences.Editor editor = Config.genericConfigPrefs().edit();
        editor.putLong(KEY_LAST_CHECK_SELF_UPGRADE_TIME, time);
        SharePrefSubmitor.submit(editor);
    }

    /**
     * Acts on a finished download. It first clears the stored Activity, then drops results whose
     * config is invalid, whose version differs from the one requested, or whose APK belongs to
     * another package. A successful manual download is installed directly. A successful automatic
     * download shows a throttled notification when no Activity was recorded, and when one was, a
     * force dialog for strong priority or, for other priorities, only a record of the downloaded
     * config.
     */
    private void handleDownloadResult(boolean isSuccess, IUpgradeDownloader.DownloadMode downloadMode, String expectedVersion
            , DownloadTaskInfo downloadTask, UpgradeConfig config) {
        Activity activity = getActivity();
        Context context = PhoenixApplication.getInstance();
        // The Activity is cleared before any early return, so a rejected result also ends the link
        // between that check and its screen.
        setActivity(null);
        if (!isUpgradeConfigValid(config)) {
            UpgradeReporter.logError("GradeError");
            return;
        }
        // Guards against a result for a config other than the one this download was started for.
        if (!TextUtils.equals(expectedVersion, config.getVersion())) {
            UpgradeReporter.logError("GradeError");
            return;
        }

        // Reading the downloaded APK's package name keeps a file of another app from being
        // installed or announced as this app's upgrade.
        if (downloadTask != null && !isSamePackage(context, downloadTask.getSavePath())) {
            UpgradeReporter.logError("VerifyError");
            return;
        }

        if (downloadMode == IUpgradeDownloader.DownloadMode.MANUALLY && isSuccess) {
            UpgradeReporter.logEvent(UpgradeStatusFormatter.describe(downloadTask.getSavePath()));
            ApkInstaller.install(context, downloadTask.getSavePath());
            return;
        }
        // The notification is throttled by the config's notify interval. Its version is saved
        // before posting, so a repeat within the interval is suppressed.
        if (downloadMode == IUpgradeDownloader.DownloadMode.AUTOMATIC && activity == null && shouldShowNotification(config) && isSuccess) {
            saveNotificationVersion(config.meta.version);
            long taskId = isSuccess ? downloadTask.taskId : -1;

            showUpgradeNotification(config, isSuccess, taskId);
            return;
        }
        if (downloadMode == IUpgradeDownloader.DownloadMode.AUTOMATIC && activity != null) {
            if (config.getPriority() == UpgradeConfig.UpdatePriority.STRONG && isSuccess) {
                //show non cancelable dialog
                showForceUpdateDialog(config, activity, isSuccess);
                return;
            } else {
                if (isSuccess) {
                    // Non-strong results only record the downloaded config here. No UI is shown
                    // from this method in that case.
                    saveLastDownloadedApkConfig(config);
                }
            }
        }
    }

    private boolean isSamePackage(Context context, String path) {
        return TextUtils.equals(getApkPackageName(context, path), context.getPackageName());
    }

    /**
     * Returns null when the file cannot be parsed as an APK, which makes isSamePackage false.
     */
    private String getApkPackageName(Context context, String path) {
        PackageInfo packageInfo = PackageUtils.getApkPackageInfo(context, path, 0);
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.packageName;
    }

    /**
     * Callback from UpgradeDownloadTask. The downloader's info is converted before the shared
     * result handling.
     */
    @Override
    public void onDownloadResult(boolean isSuccess, IUpgradeDownloader.DownloadMode downloadMode, String expectedVersion, UpgradeDownloadInfo downloadTask, UpgradeConfig config) {
        handleDownloadResult(isSuccess, downloadMode, expectedVersion, createDownloadTask(downloadTask), config);
    }

    /**
     * Shows the upgrade popup when the config is present and shouldShowPopup allows it. With the
     * new-popup switch on, it shows at once. Otherwise the banner is loaded on the io scheduler
     * first, and the popup appears on the main thread with the bitmap, or null. A failed load
     * shows nothing.
     */
    public void showUpgradeDialog(final UpgradeConfig config, final Activity activity, final boolean isSuccess, final UpgradeCallback callback) {
        if (null == config || !shouldShowPopup(config)) {
            return;
        }
        if (Config.isUseNewUpgradePopupWindow()) {
            showPopupUpgrade(config, activity, isSuccess, callback, false);
            return;
        }
        loadPopupBanner(config.getPopupBanner())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        showPopupWithBitmap(config, activity, isSuccess, bitmap, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }


    /**
     * Loads the banner image on IoScheduler. An empty URL or an IOException yields a null bitmap
     * instead of an error, so the popup still appears without a banner.
     */
    private Observable<Bitmap> loadPopupBanner(final String url) {
        return Observable.just(url).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String banner) {
                if (TextUtils.isEmpty(url)) {
                    return null;
                }

                Bitmap output = null;
                try {
                    AppComponent component = (AppComponent) Injector.getComponent(PhoenixApplication.getInstance());
                    output = component.getImageLoader().load(url).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return output;
            }
        }).subscribeOn(IoScheduler.SCHEDULER);
    }

    /**
     * Reports a show event. Callers pass 1 or 0 for download success, or -1 when no download
     * outcome applies.
     */
    public static void reportShowEvent(String target, int status) {
        new ReportPropertyBuilder()
                .setEventName("Upgrade")
                .setAction("show_" + target)
                .setProperty("arg2", status)
                .setProperty("card_id", 3002)
                .reportEvent();
    }

    /**
     * Reports a click, where arg1 tells whether the user chose to update.
     */
    public static void reportClickEvent(String target, boolean isUpdate) {
        new ReportPropertyBuilder()
                .setEventName("Upgrade")
                .setAction("click_" + target)
                .setProperty("arg1", isUpdate)
                .reportEvent();
    }

    /**
     * Reports a download start. startUpgrade(Context) passes true with status -1.
     */
    public static void reportDownloadEvent(String target, boolean isDownloadInit, int status) {
        new ReportPropertyBuilder()
                .setEventName("Upgrade")
                .setAction("download_" + target)
                .setProperty("success", isDownloadInit)
                .setProperty("arg2", status)
                .reportEvent();
    }

    /**
     * Drops the reference to the current download task.
     */
    public void reset() {
        upgradeTask = null;
    }

    /**
     * Source label for the next download report. It stays set after use until setUpgradeIntent
     * overwrites it.
     */
    private static String upgradeFrom;

    /** Records where the next upgrade was asked for, and reports the click. */
    public static void setUpgradeIntent(String from, boolean isUpdate) {
        upgradeFrom = from;
        reportClickEvent(from, isUpdate);
    }

    /**
     * Downloads the known upgrade (the user asked for it), or checks the server first when none is
     * known.
     */
    public static void startUpgrade(Context context) {
        UpgradeConfig config = getAvailableUpgradeConfig();
        if (config == null) {
            checkUpgradeWithDialog(context);
            return;
        }
        // Falls back to "manual" when no source was recorded through setUpgradeIntent.
        reportDownloadEvent(upgradeFrom == null ? "manual" : upgradeFrom, true, -1);
        getInstance().startUpgrade(IUpgradeDownloader.DownloadMode.MANUALLY, config);
    }

    /**
     * Selects which cached result a caller means: true for the latest endpoint's entry, false for
     * the self entry.
     */
    private static String getResultKey(boolean isLatestUpgrade) {
        return isLatestUpgrade ? KEY_RESULT_LATEST : KEY_RESULT_SELF;
    }
}
