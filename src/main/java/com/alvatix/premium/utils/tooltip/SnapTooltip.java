/*
 * Defines the app's onboarding tooltips as enum constants, each holding a string resource, a
 * layout, sizes and offsets, and the live state of its one on-screen tooltip. The pixel values are
 * worked out once, when the enum is first used: each is converted from dp and shrunk on small
 * screens. show checks the activity, the anchor's visibility and TooltipState.canShow before it
 * asks TooltipState.show to build the view, then shifts that view by the offsets. showDelayed runs
 * show later through an RxJava subscription. hide, isShowing and a lifecycle observer that fires
 * on pause share that subscription and the view field.
 */
package com.alvatix.premium.utils.tooltip;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;
import com.phoenix.extensions.PagerSlidingTabStrip;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.rpc.R;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.concurrent.TimeUnit;

import app.download.DensityUtil;
import app.download.TooltipState;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Each constant is a single shared instance, so its view, subscription and showedThisLaunch fields
 * are shared by every screen that shows that tooltip.
 */
public enum  SnapTooltip {
    SEARCH            (1, R.string.tip_guide_search,      250, -30, -10, 0),
    SWITCH_TAB        (2, R.string.tip_guide_tab,         210,   0,  -4, 0),
    SETTING_MOVE      (3, R.string.tip_guide_setting,     180, -12,   0, 18),
    NIGHT_MODE        (4, R.string.tip_guide_night_mode,  165, -12,   2, 14),
    SUPPORT           (5, R.string.tip_guide_support,     210, -50,  -4, -6),
    SIGN_IN           (6, R.string.tip_guide_sign_in,     160,  10,   4, 0),
    VIP               (7, R.string.tip_guide_vip,         190, -56, -10, 0),
    SEARCH_FILTER     (8, R.string.tip_guide_filter,      190,   0,  -4, 6),
    DOWNLOAD          (9, R.string.tip_guide_download,    192,   0,  -8, 6),
    PLAYLIST          (10, R.string.tip_guide_playlist,   192,   0,   4, 2),
    VIDEO_4K          (11, R.string.tip_guide_4k_video,   180,   0,  -4, 0),
    SHARE_FILE        (12, R.string.tip_guide_share_file, 190, -12,   8, 0),
    SHARE_APP         (13, R.string.tip_guide_share_app,  190,  12,   8, 0),
    SELECT_DOWNLOAD_FORMAT (14, R.string.tip_guide_select_download_format, 196, 12,   8, 0),
    CHANGE_DOWNLOAD_FORMAT (15, R.string.tip_guide_change_download_format, 221, 12,   8, 0),
    ADD_TO_DOWNLOAD_LIST   (16, R.string.tip_guide_add_to_download_list,   221,  0,   0, 2),
    CLEAN_STORAGE          (17, R.string.tip_guide_clean_storage,          221,  0,   0, 2),
    BATCH_SHARE            (18, R.string.tip_click_to_batch_share,         221,  0,   0, 0),
    PREVIEW                (19, R.string.tip_guide_preview,                221,  0,  -4, -16),
    /**
     * COMMENT is the only constant built with the eight-argument constructor, giving it its own
     * layout and no arrow.
     */
    COMMENT                (20, com.mobiu.downloader.R.layout.p8,
        R.string.tip_guide_comment, 232,  0,   0, 0, false),
    CAPTION                (21, R.string.tip_subtitle,                     156, 0, 0, 0),
    BROWSER_TAB            (22, R.string.tip_browser_tab,                  248, 0, 0, 0),
    WHATSAPP_STATUS        (23, R.string.whatsapp_status_tip,              190, 0, 0, 0),
    ;


    public final int layoutResId;
    public final int id;
    public final int stringId;
    public final int maxWidth;
    public final int xOffset;
    public final int yOffset;
    public final int arrowOffset;
    public final boolean showArrow;
    /**
     * Set to true whenever TooltipState.show returns a view; nothing in this enum sets it back to
     * false.
     */
    public boolean showedThisLaunch;

    private Tooltip.TooltipView view;
    /**
     * While this is non-null and still subscribed, isShowing reports true, even though the tooltip
     * view does not exist yet.
     */
    public Subscription subscription;

    /**
     * show adds this observer to the fragment or activity lifecycle, so pausing that screen hides
     * the tooltip and cancels a pending delayed show.
     */
    private LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            hide();
        }
    };

    SnapTooltip(int id, int stringId, int maxWidth,
                int xOffset, int yOffset, int arrowOffset) {
        // The six-argument form uses layout p9 and shows the arrow.
        this(id, com.mobiu.downloader.R.layout.p9, stringId, maxWidth, xOffset, yOffset,
            arrowOffset, true);
    }

    SnapTooltip(int id, int layoutResId,
                int stringId, int maxWidth, int xOffset, int yOffset,
                int arrowOffset, boolean showArrow) {
        this.id = id;
        this.layoutResId = layoutResId;
        this.stringId = stringId;
        // Needs the application context to exist when the enum is first touched, because
        // conversion and scaling happen here rather than at show time.
        this.maxWidth = adjustForScreen(DensityUtil.dpToPx(
                PhoenixApplication.getAppContext(), maxWidth));
        this.xOffset = adjustForScreen(DensityUtil.dpToPx(
                PhoenixApplication.getAppContext(), xOffset));
        this.yOffset = adjustForScreen(DensityUtil.dpToPx(
                PhoenixApplication.getAppContext(), yOffset));
        this.arrowOffset = adjustForScreen(DensityUtil.dpToPx(
                PhoenixApplication.getAppContext(), arrowOffset));
        this.showArrow = showArrow;
    }

    public Tooltip.TooltipView show(Activity activity, View anchorView) {
        return show(activity, anchorView, null);
    }

    public Tooltip.TooltipView show(Fragment fragment, View anchorView,
                                    Tooltip.Callback callback) {
        Activity activity = fragment.getActivity();
        // The observer is added before any of show's checks run, so it stays registered even when
        // nothing is shown.
        fragment.getLifecycle().addObserver(lifecycleObserver);
        return show(activity, anchorView, callback);
    }

    public Tooltip.TooltipView show(Activity activity, View anchorView, Tooltip.Callback callback) {
        if (!SystemUtil.isActivityValid(activity) || anchorView == null) {
            return null;
        }

        // A tooltip is never attached to an anchor that is clipped or off screen.
        if (!isFullyVisible(anchorView)) {
            return null;
        }

        if (!TooltipState.canShow(id)) {
            return null;
        }

        // TooltipState.show may return null; the offsets and the showedThisLaunch flag are applied
        // only when it returns a view.
        view = TooltipState.show(activity, anchorView, id, layoutResId, activity.
                getString(stringId), maxWidth, arrowOffset, showArrow, callback);
        if (view != null) {
            showedThisLaunch = true;
            if (xOffset != 0) {
                ViewHelper.setTranslationX((View) view, xOffset);
            }
            if (yOffset != 0) {
                ViewHelper.setTranslationY((View) view, yOffset);
            }
        }
        // Registers for pause on AppCompatActivity hosts whether or not a view was created.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getLifecycle().addObserver(lifecycleObserver);
        }
        return view;
    }

    private boolean isFullyVisible(View tipView) {
        Rect rect = new Rect();
        // getGlobalVisibleRect is false for a view with no on-screen area, and the size comparison
        // rejects partly clipped anchors: measured 100x40 with a visible rect of 100x20 gives
        // false.
        return tipView.getGlobalVisibleRect(rect)
            && rect.width() >= tipView.getMeasuredWidth()
            && rect.height() >= tipView.getMeasuredHeight();
    }


    public void showDelayed(final Activity activity, View anchorView) {
        // The shorter overloads use a 200 ms delay.
        showDelayed(activity, anchorView, 200, null);
    }

    public void showDelayed(final Activity activity, View anchorView, Tooltip.Callback callback) {
        showDelayed(activity, anchorView, 200, callback);
    }

    public void showDelayed(final Activity activity, View anchorView, int delay) {
        showDelayed(activity, anchorView, delay, null);
    }

    public void showDelayed(final Activity activity, View anchorView,
                            int delay, final Tooltip.Callback callback) {
        if (anchorView == null) {
            return;
        }
        // Skips the call while a tooltip or pending delayed show already exists, so repeated calls
        // do not stack up tooltips.
        if (isShowing() || !TooltipState.canShow(id)) {
            return;
        }
        // Releases a stored subscription that has already finished, since isShowing returned false
        // for it.
        cancelSubscription();
        // RxJava's delay emits on a background scheduler, so observeOn moves the show call back to
        // the main thread, where views must be touched.
        subscription = Observable.just(anchorView)
                .delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<View>() {
                    @Override
                    public void call(View view) {
                        show(activity, view, callback);
                        // Clearing the subscription after showing makes isShowing depend only on
                        // the view from then on.
                        cancelSubscription();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ProductionEnv.throwExceptForDebugging(throwable);
                    }
                });
    }

    /**
     * Unlike the View overload, this skips the isShowing and canShow pre-checks and has no error
     * handler; it checks the activity only when the delay ends.
     */
    public void showDelayed(final Activity activity, PagerSlidingTabStrip.TabInfo anchorView) {
        cancelSubscription();
        subscription = Observable.just(anchorView)
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PagerSlidingTabStrip.TabInfo>() {
                    @Override
                    public void call(PagerSlidingTabStrip.TabInfo tabInfo) {
                        if (SystemUtil.isActivityValid(activity)) {
                            // Uses the primary view when it exists and otherwise falls back.
                            View view = tabInfo.getPrimaryView() == null ? tabInfo.getFallbackView() : tabInfo.getPrimaryView();
                            show(activity, view, null);
                        }
                        cancelSubscription();
                    }
                });
    }


    /**
     * Works when nothing is shown: it cancels any pending delayed show and drops the view
     * reference.
     */
    public void hide() {
        cancelSubscription();
        if (view != null) {
            view.hide();
        }
        view = null;
    }

    private void cancelSubscription() {
        if (subscription != null) {
            try {
                // An exception from unsubscribe is passed to
                // ProductionEnv.throwExceptForDebugging, and the field is cleared either way.
                subscription.unsubscribe();
            } catch (Exception ex) {
                ProductionEnv.throwExceptForDebugging(ex);
            }
        }
        subscription = null;
    }

    public boolean isShowing() {
        if(subscription != null && !subscription.isUnsubscribed()) {
            return true;
        }
        if(view == null) {
            return false;
        }

        // TooltipViewImpl reports its own showing state; any other TooltipView falls back to
        // View.isShown.
        if (view instanceof Tooltip.TooltipViewImpl){
            return ((Tooltip.TooltipViewImpl) view).isShowing();
        }
        return view.isShown();
    }

    // Scales pixel sizes down on small screens
    private static int adjustForScreen(int raw) {
        // Integer arithmetic truncates: a raw 500 px becomes 500 * 8 / 9 = 444 px.
        return DensityUtil.isSmallScreen(PhoenixApplication.getAppContext()) ?
                raw * 8 / 9 : raw;
    }
}
