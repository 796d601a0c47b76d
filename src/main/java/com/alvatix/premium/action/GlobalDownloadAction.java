/*
 * Drives a floating download-count button on an activity. attach looks up the button by id, sets
 * its padding, background and click handler, and returns the action, or null when the layout has
 * no such button. onResume and onPause carry lifecycle annotations, so once the action is
 * registered with a lifecycle, resume shows or hides the button and subscribes to the event bus,
 * and pause unsubscribes. While subscribed, bus events refresh the count, play a fly-to-button
 * animation, or recompute the bottom margin. The activity is held weakly, so the animation is
 * skipped once the activity is gone.
 */
package com.alvatix.premium.action;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobiu.downloader.R;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.base.utils.SystemUtil;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.mything.MyThingItem;

import java.lang.ref.WeakReference;

import app.download.ImageLoader2;
import app.download.DensityUtil;
import app.download.TaskCounter;
import app.download.FlyAnimationInfo;
import app.download.TaskCountHelper;
import app.download.BottomInsetProvider;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import rx.Subscription;
import rx.functions.Action1;

public class GlobalDownloadAction implements View.OnClickListener, LifecycleObserver {

    private final TaskCounter taskCounter = TaskCounter.getInstance();
    private Button button;
    private WeakReference<AppCompatActivity> activityRef;
    private Subscription subscription;

    /**
     * Callers must check for null, which is returned when the layout lacks a button with this id.
     */
    public static GlobalDownloadAction attach(final AppCompatActivity owner) {
        Button button = owner.findViewById(R.id.global_download_button);
        if (button == null) {
            return null;
        }
        GlobalDownloadAction action = new GlobalDownloadAction(owner);
        action.bindButton(button);
        return action;
    }

    private GlobalDownloadAction(AppCompatActivity owner) {
        activityRef = new WeakReference<>(owner);
    }

    private void refresh() {
        Context context = PhoenixApplication.getAppContext();
        // If the content check fails, the button is hidden with GONE so it takes no space, and bus
        // events stop; updateCount, by contrast, uses INVISIBLE for a zero count.
        if (!SystemUtil.isYoutubeContent(context)) {
            unsubscribe();
            if (button != null) {
                button.setVisibility(View.GONE);
            }
            return;
        }
        subscribeEvents();
        Activity activity = button == null ? null : SystemUtil.getActivityFromContext(button.getContext());
        updateCount(taskCounter.getTaskCount());
    }

    private void unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void subscribeEvents() {
        // Dropping any earlier subscription first keeps repeated resumes from stacking listeners.
        unsubscribe();
        // Only the four codes handled in the switch pass the filter, and delivery moves to the
        // main thread because every handler touches views.
        subscription = RxBus.getInstance()
                .filter(1058, 1056, 1084, 1086)
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1<RxBus.Event>() {
            @Override
            public void call(RxBus.Event event) {
                switch (event.what) {
                    // These two codes read the global count from TaskCountHelper, while code 1058
                    // reads taskCounter; any of the three may carry a FlyAnimationInfo in obj1 to
                    // animate.
                    case 1086:
                    case 1084: {
                        int taskCount = TaskCountHelper.getGlobalTaskCount();
                        updateCount(taskCount);
                        if (event.obj1 instanceof FlyAnimationInfo) {
                            showFlyAnimation((FlyAnimationInfo) event.obj1);
                        }
                        break;
                    }
                    case 1058: {
                        updateCount(taskCounter.getTaskCount());
                        Object obj = event.obj1;
                        if (obj instanceof FlyAnimationInfo) {
                            showFlyAnimation((FlyAnimationInfo) obj);
                        }
                        break;
                    }
                    // This code changes no count; it only recomputes the button's bottom margin.
                    case 1056: {
                        adjustBottomMargin();
                        break;
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable e) {
                ProductionEnv.throwExceptForDebugging(new IllegalStateException(e));
            }
        });
    }

    private void adjustBottomMargin() {
        if (button == null) {
            return;
        }
        Activity activity = SystemUtil.getActivityFromContext(button.getContext());
        // The margin changes only when the activity implements BottomInsetProvider; for example, a
        // bar height of 56 and a nav bar height of 48 give a bottom margin of 104. The layout
        // params must be MarginLayoutParams for the cast to succeed.
        if (activity instanceof BottomInsetProvider) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            BottomInsetProvider owner = (BottomInsetProvider) activity;
            lp.bottomMargin = owner.getBottomBarHeight() + owner.getNavBarHeight();
            button.setLayoutParams(lp);
        }
    }

    public void updateCount(int count) {
        if (button == null) {
            return;
        }
        // Any positive count is shown as text; zero or less hides the button with INVISIBLE, so it
        // keeps its layout space. Each update also resets the click listener and clears any pulse
        // still running.
        if (count > 0) {
            button.setVisibility(View.VISIBLE);
            button.setText(String.valueOf(count));
        } else {
            button.setVisibility(View.INVISIBLE);
        }
        button.setOnClickListener(this);
        button.clearAnimation();
    }

    /** The count opens the Downloads tab of My files. */
    @Override
    public void onClick(View v) {
        NavigationManager.navigateToMyThing(v.getContext(), MyThingItem.DOWNLOAD);
    }

    private void bindButton(Button button) {
        this.button = button;
        // The 7dp padding is converted to pixels for this device and applied to the top and the
        // leading side: left and top for left-to-right layouts, right and top for right-to-left.
        int padding = DensityUtil.dpToPx(PhoenixApplication.getAppContext(), 7f);

        if (button.getResources().getBoolean(com.wandoujia.rpc.R.bool.is_right_to_left)) {
            button.setPadding(0, padding, padding, 0);
        } else {
            button.setPadding(padding, padding, 0, 0);
        }

        button.setBackgroundDrawable(ContextCompat.getDrawable(button.getContext(),
                com.wandoujia.rpc.R.drawable.fab_batch_download));
        button.setOnClickListener(this);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void onResume() {
        refresh();
        // The margin is recomputed on every resume, after refresh has run.
        adjustBottomMargin();
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        unsubscribe();
    }

    private void showFlyAnimation(final FlyAnimationInfo options) {
        final Activity activity = activityRef.get();
        // The animation is skipped once the activity has been collected or is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FrameLayout content;
        // A failed lookup or cast of the content view is reported through the debugging helper and
        // abandons the animation.
        try {
            content = activity.findViewById(android.R.id.content);
        } catch (Exception e) {
            ProductionEnv.throwExceptForDebugging(e);
            return;
        }
        if (content == null) {
            return;
        }

        // The button's position on screen becomes the end point of the flight.
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        final int endX;
        final int endY;
        int startX;
        int startY;

        final ImageView flyView = new ImageView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = options.getWidth();
        lp.height = options.getHeight();
        lp.gravity = Gravity.LEFT;
        flyView.setLayoutParams(lp);
        content.addView(flyView);

        // Type 0 loads the image from a URL and type 1 uses the given bitmap with center crop; any
        // other type leaves the view empty but still animates it.
        if (options.getType() == 0) {
            ImageLoader2.loadUrl(flyView, options.getImageUrl());
        } else if (options.getType() == 1) {
            flyView.setImageBitmap(options.getBitmap());
            flyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Both start and end Y values are reduced by the status bar height, while X values are
        // used as given.
        int statusHeight = DensityUtil.getStatusBarHeight(activity);
        startX = options.getStartX();
        startY = options.getStartY() - statusHeight + 0;
        endX = location[0];
        endY = location[1] - statusHeight + 0;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        final int finalStartX = startX;
        final int finalStartY = startY;
        final FrameLayout contentLayer = content;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Position is interpolated linearly: with startX 100, endX 500 and a fraction of
                // 0.5, X is 300. Scale and alpha fall from 1 to 0 over the same fraction.
                float p = animation.getAnimatedFraction();
                flyView.setTranslationX((int) (finalStartX * (1 - p) + endX * p));
                flyView.setTranslationY((int) (finalStartY * (1 - p) + endY * p));
                flyView.setScaleX(1 - p);
                flyView.setScaleY(1 - p);
                flyView.setPivotX(0.3f);
                flyView.setPivotY(0f);
                flyView.setAlpha(1 - p);
                // The view is removed from the content layer once the fraction reaches 1, so no
                // finished animation leaves a view behind.
                if (p >= 1f) {
                    contentLayer.removeView(flyView);
                }
            }
        });
        animator.setDuration(200);
        animator.start();

        // The button pulses to 1.2 times its size, pivoting at its bottom-right corner, for 200 ms
        // out and 200 ms back through one reversed repeat.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setFillAfter(true);
        button.startAnimation(scaleAnimation);
    }

}
