/*
 * Builds an in-activity popup: a full-screen mask frame with a content container pinned to the
 * bottom. show() attaches it to the activity's content view and takes focus so that back-key
 * events reach it. A mask tap or back then calls close(), which goes through dismiss(). dismiss()
 * detaches the view and calls the dismiss listener. The cancelable and backDismiss flags are read
 * at the moment of each tap or key, so they can be changed while the popup is showing.
 */
package com.alvatix.premium.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mobiu.downloader.R;

/**
 * A panel shown over the activity's content: a dimmed mask with the content view at the bottom
 * (or centred). Tapping the mask or pressing back closes it when cancelable.
 */
public class CommonPopupView extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface PopupListener {
        void onPopupDismissed();
    }

    private final Activity activity;
    private final FrameLayout container;
    private OnDismissListener onDismissListener;
    private OnShowListener onShowListener;
    private boolean cancelable = true;
    private boolean backDismiss = true;
    private boolean contentNeedBackground = true;
    private boolean closing;

    /**
     * Being clickable makes the mask consume touches, so taps never reach the page underneath.
     * Being focusable in touch mode lets requestFocus() in show() succeed, which the key listener
     * needs in order to see back.
     */
    protected CommonPopupView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackground(new ColorDrawable(Color.parseColor("#66000000")));
        setClickable(true);
        setFocusableInTouchMode(true);
        container = new FrameLayout(activity);
        // The container starts at bottom gravity, and setCenterInParent can switch it to centred.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    close();
                }
            }
        });
        // Passing null installs the back-key handling even when no caller listener is ever set.
        setOnKeyListener(null);
    }

    public static CommonPopupView newInstance(Activity activity) {
        return new CommonPopupView(activity);
    }

    public static CommonPopupView create(Activity activity) {
        return new CommonPopupView(activity);
    }

    /**
     * Any earlier content is replaced. The background is applied only if the flag is on when this
     * runs, so setIsContentViewNeedBackground must be called first.
     */
    public void setContentView(View view) {
        container.removeAllViews();
        if (contentNeedBackground) {
            view.setBackgroundColor(getResources().getColor(R.color.background_content_color));
        }
        container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnKeyListener(final OnKeyListener listener) {
        // Back closes the popup unless the caller's listener consumed it.
        super.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (listener != null && listener.onKey(v, keyCode, event)) {
                    return true;
                }
                // Only the key-up half of back is acted on. Back closes the popup only when both
                // backDismiss and cancelable are true; otherwise the event is returned unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backDismiss && cancelable) {
                    close();
                    return true;
                }
                return false;
            }
        });
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setIfBackDismiss(boolean backDismiss) {
        this.backDismiss = backDismiss;
    }

    /**
     * With drag disabled the container is clickable, so it consumes taps inside it. With drag
     * enabled, taps on its empty areas fall through to the mask, which closes a cancelable popup.
     */
    public void setDragEnable(boolean enable) {
        container.setClickable(!enable);
    }

    public void setMaskBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void setCenterInParent(boolean center) {
        ((LayoutParams) container.getLayoutParams()).gravity = center ? Gravity.CENTER : Gravity.BOTTOM;
    }

    public void setIsContentViewNeedBackground(boolean need) {
        this.contentNeedBackground = need;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
    }

    /** Adds the popup over the activity content; does nothing when already shown. */
    public void show() {
        // The parent check makes repeated show() calls a no-op. A finishing activity gets no
        // popup.
        if (getParent() != null || activity.isFinishing()) {
            return;
        }
        // closing is reset here because close() leaves it true after the popup is gone.
        closing = false;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        if (onShowListener != null) {
            onShowListener.onShow();
        }
    }

    public void open() {
        show();
    }

    public boolean isClosing() {
        return closing;
    }

    /** Closes the popup (the same as dismiss, marked as closing while it runs). */
    public void close() {
        // The flag is set before dismiss(), so a dismiss listener can use isClosing() to tell a
        // user close from a direct dismiss().
        closing = true;
        dismiss();
    }

    /** Removes the popup from the screen and tells the dismiss listener. */
    public void dismiss() {
        // The dismiss listener fires only when the popup was actually attached, so a second
        // dismiss() does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
    }
}
