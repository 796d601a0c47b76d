/*
 * Shows a full-window dialog whose views, background and lifecycle callbacks are supplied by a
 * DialogDelegate and whose show and dismiss can be animated by a DialogAnimator. A Builder
 * collects the options, and build() copies them into the dialog before it is shown. onCreate asks
 * the delegate for its views, applies the optional rounded background and wires the mask tap. It
 * then registers a show listener that either starts the animator or calls showContent. dismiss
 * calls delegate.onDismiss, then hands teardown to the animator or goes straight to
 * performDismiss, which calls delegate.onDestroy before closing. show and dismiss do nothing
 * unless SystemUtil.isActivityValid accepts the stored activity.
 */
package com.alvatix.premium.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.wandoujia.base.utils.SystemUtil;
import com.wandoujia.base.view.EventDialog;

import app.download.DialogAnimator;
import app.download.DialogDelegate;
import app.download.DrawableFactory;

public class AlvatixDialog extends EventDialog {

    /**
     * Null when the context is not an Activity; show and dismiss pass it to
     * SystemUtil.isActivityValid before doing anything.
     */
    private Activity activity;
    /**
     * Set only by dismissImmediately and never reset, so once set, every later dismiss also skips
     * the animator.
     */
    private boolean skipAnimation;
    private boolean hasBackground;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private float cornerRadius;
    private float[] cornerRadii;
    /**
     * BOTTOM applies only to dialogs made with the public theme constructor; applyBuilder
     * overwrites it with the builder's value, which defaults to CENTER.
     */
    private int gravity = Gravity.BOTTOM;
    private int backgroundColor;
    private int strokeColor;
    private DialogAnimator animator;
    private View contentView;
    private View backgroundView;
    /**
     * The delegate's mask view; a tap on it dismisses only when both cancelable and
     * canceledOnTouchOutside are true.
     */
    private View dismissTarget;
    private String showName;
    private DialogDelegate delegate;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Reached only from Builder.build when no theme was set, that is when theme is 0.
     */
    private AlvatixDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public AlvatixDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Must run before onCreate, which dereferences delegate without a check; build calls it right
     * after construction. needCloseOnStop is forwarded to EventDialog rather than stored here.
     */
    private void applyBuilder(Builder builder) {
        delegate = builder.delegate;
        cornerRadius = builder.cornerRadius;
        cornerRadii = builder.cornerRadii;
        hasBackground = builder.hasBackground;
        backgroundColor = builder.backgroundColor;
        strokeColor = builder.strokeColor;
        animator = builder.animator;
        gravity = builder.gravity;
        cancelable = builder.cancelable;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
        dismissListener = builder.dismissListener;
        showName = builder.showName;
        setNeedCloseOnStop(builder.needCloseOnStop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = delegate.createView(getContext(), this);
        // The mask and content views are fetched only after createView has run, so the delegate
        // has built its layout before they are requested.
        dismissTarget = delegate.getMaskView();
        backgroundView = delegate.getContentView();
        setContentView(contentView);

        if (hasBackground) {
            Drawable drawable;
            // Per-corner radii win over the single radius whenever they are non-null.
            if (cornerRadii != null) {
                drawable = DrawableFactory.createDrawableWithRadii(backgroundColor, strokeColor, cornerRadii);
            } else {
                drawable = DrawableFactory.createDrawableWithRadius(backgroundColor, strokeColor, cornerRadius);
            }
            // setBackground exists from API 16 (Jelly Bean); older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundView.setBackground(drawable);
            } else {
                backgroundView.setBackgroundDrawable(drawable);
            }
        }
        dismissTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceledOnTouchOutside && cancelable) {
                    dismiss();
                }
            }
        });

        Window window = getWindow();
        // getWindow can return null; gravity and the MATCH_PARENT size are applied only when a
        // window exists.
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Applying the same flags to the Dialog itself makes the back key and outside touches
        // follow the same rules as the mask tap.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Content stays hidden until the show animation starts.
        if (null != animator) {
            contentView.setVisibility(View.INVISIBLE);
        }

        // Content is made visible before the animator runs. Without an animator, showContent
        // reports delegate.onShown at once; with one, animateShow receives this dialog instead.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                contentView.setVisibility(View.VISIBLE);
                if (null != animator) {
                    animator.animateShow(contentView, backgroundView, dismissTarget, AlvatixDialog.this);
                } else {
                    showContent();
                }
            }
        });

        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " mShowName: " + this.showName;
    }

    /**
     * Removes the dismiss listener and forces the non-animated path. The activity check and
     * delegate.onDismiss still run inside dismiss.
     */
    public void dismissImmediately() {
        setOnDismissListener(null);
        skipAnimation = true;
        dismiss();
    }

    @Override
    public void dismiss() {
        if (!SystemUtil.isActivityValid(activity)) {
            return;
        }
        if (null != delegate) {
            delegate.onDismiss();
        }
        // When animating, this method does not call performDismiss; the animator receives this
        // dialog and the views for the exit transition.
        if (!skipAnimation && null != animator) {
            animator.animateDismiss(contentView, backgroundView, dismissTarget, this);
        } else {
            performDismiss();
        }
    }

    /**
     * Calls delegate.onDestroy before closing the window; unlike dismiss, it checks neither the
     * activity nor a null delegate.
     */
    public void performDismiss() {
        delegate.onDestroy();
        super.dismiss();
    }

    public void showContent() {
        delegate.onShown();
    }

    @Override
    public void show() {
        if (!SystemUtil.isActivityValid(activity)) {
            return;
        }
        super.show();
    }

    /**
     * Defaults here differ from the dialog's own field defaults, and build() copies every one of
     * them, so gravity becomes CENTER unless set.
     */
    public static final class Builder {

        private Context context;
        private DialogDelegate delegate;
        private boolean hasBackground;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private float cornerRadius;
        private float[] cornerRadii;
        private int gravity = Gravity.CENTER;
        private int backgroundColor;
        private int strokeColor;
        private DialogAnimator animator;
        private int theme = 0;
        private DialogInterface.OnDismissListener dismissListener;
        private String showName;
        private boolean needCloseOnStop;

        public Builder(Context context) {
            // The context is passed through SystemUtil.getActivityFromContext, so the dialog's
            // constructor can find an Activity for its validity checks.
            this.context = SystemUtil.getActivityFromContext(context);
        }

        public AlvatixDialog build() {
            AlvatixDialog dialog;
            // A theme of 0 means none was set, so the single-argument constructor is used.
            if (theme != 0) {
                dialog = new AlvatixDialog(context, theme);
            } else {
                dialog = new AlvatixDialog(context);
            }
            dialog.applyBuilder(this);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setAnimator(DialogAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder setDelegate(DialogDelegate delegate) {
            this.delegate = delegate;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setShowName(String showName) {
            this.showName = showName;
            return this;
        }

        public Builder setNeedCloseOnStop(boolean needCloseOnStop) {
            this.needCloseOnStop = needCloseOnStop;
            return this;
        }
    }

}
