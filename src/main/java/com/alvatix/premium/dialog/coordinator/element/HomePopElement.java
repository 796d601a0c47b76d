/*
 * Shows a home dialog described by a HomePopInfo, after downloading its image. show first checks
 * eligibility: the info is active, its pop count is below the total allowed, the app has been
 * installed longer than a threshold in seconds, and the launch count is at least a threshold. The
 * image is fetched on an IO thread with a four-second wait, and the dialog fragment is then shown
 * on the main thread with this element as its dismiss listener. Every failure path, and dismissal,
 * calls finishPop so the coordinator slot is released.
 */
package com.alvatix.premium.dialog.coordinator.element;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.dialog.home_pop.HomePopDialogFragment;
import com.alvatix.premium.dialog.home_pop.HomePopInfo;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.PackageUtils;
import com.wandoujia.base.utils.SystemUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.download.BasePopElement;
import app.download.PopCountHelper;
import app.download.ImageLoader2;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomePopElement extends BasePopElement implements DialogInterface.OnDismissListener, LifecycleObserver {

    private HomePopInfo homePopInfo;

    /**
     * Held so the download chain can be cancelled when the ON_DESTROY handler runs.
     */
    private Subscription subscription;

    public HomePopElement(HomePopInfo homePopInfo) {
        this.homePopInfo = homePopInfo;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected boolean show(ViewGroup parent, View anchor) {
        if (!isHomePopInfoValid(homePopInfo)) {
            return false;
        }
        subscription = Observable.just(homePopInfo)
                .subscribeOn(Schedulers.io())
                .map(new Func1<HomePopInfo, File>() {
                    @Override
                    public File call(HomePopInfo homePopInfo) {
                        ProductionEnv.debugLog("HomePopElement", "load image: " + homePopInfo + " thread: " + Thread.currentThread().getName());
                        File file = null;
                        try {
                            // Blocks the IO thread for at most four seconds; a timeout or any
                            // other exception leaves file null.
                            file = ImageLoader2.downloadFile(activity, homePopInfo.getImage())
                                    .get(4, TimeUnit.SECONDS);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return file;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        ProductionEnv.debugLog("HomePopElement", " file :" + file
                                + " thread: " + Thread.currentThread().getName());
                        // A missing image means no dialog, so the slot is released instead.
                        if (file == null || !file.exists()) {
                            finishPop();
                            return;
                        }
                        // The activity may have been closed during the download, so it is checked
                        // again before showing the fragment.
                        if (SystemUtil.isActivityValid(activity)) {
                            HomePopDialogFragment.show(activity, homePopInfo, file.getPath(), HomePopElement.this);
                        } else {
                            finishPop();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error anywhere in the chain still ends the pop so the coordinator can
                        // move on.
                        ProductionEnv.debugLog("HomePopElement", "throwable :" + throwable);
                        finishPop();
                    }
                });
        return true;
    }

    private boolean isHomePopInfoValid(HomePopInfo homePopInfo) {
        ProductionEnv.debugLog("HomePopElement", "isHomePopInfoValid homePopInfo: " + homePopInfo);
        if (homePopInfo == null || !homePopInfo.isActive()) {
            return false;
        }

        // Pops stop once the stored count for this id reaches the total; for example, a count of 3
        // with a total of 3 fails.
        int popCount = PopCountHelper.getPopCount(activity, homePopInfo.getId());
        ProductionEnv.debugLog("HomePopElement", "isHomePopInfoValid popCount: " + popCount);
        if (popCount >= homePopInfo.getTotalPopCount()) {
            return false;
        }

        long installTime = PackageUtils.getApkInstallTime(activity);
        // Milliseconds since install, divided down to whole seconds.
        long installTimeSeconds = (System.currentTimeMillis() - installTime) / 1000;

        ProductionEnv.debugLog("HomePopElement", "isHomePopInfoValid installTime: " + installTime + " interval: " + installTimeSeconds);
        // Strict: with a threshold of 86400, an app installed exactly 86400 seconds ago is still
        // refused.
        if (installTimeSeconds <= homePopInfo.getInstallTimeBiggerThan()) {
            return false;
        }

        int appLaunchCount = Config.getLaunchCount();

        ProductionEnv.debugLog("HomePopElement", "isHomePopInfoValid appLaunchCount: " + appLaunchCount);

        // Not strict: with a threshold of 3, a launch count of 3 passes.
        if (appLaunchCount < homePopInfo.getLaunchCountBiggerThan()) {
            return false;
        }

        return true;
    }

    /**
     * The coordinator calls this during each scan, and show checks the same rules again before
     * loading.
     */
    @Override
    public boolean checkCondition() {
        return isHomePopInfoValid(homePopInfo);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        ProductionEnv.debugLog("HomePopElement", "onDismiss");
        // Closing the dialog frees the coordinator slot, which can start a follow-up pop.
        finishPop();
    }

    @Override
    public int getPriority() {
        // The coordinator's isPriorityFourPopShowing only looks for 4, so this element never makes
        // it true.
        return 1;
    }
}
