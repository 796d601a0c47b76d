/*
 * Builds a popup fragment that forwards its own dismissal to an outside PopupListener. onCreate
 * hooks a dismiss listener that calls onPopupDismissed, which passes the event on to whoever
 * called setPopupListener.
 */
package com.alvatix.premium.views;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;

/**
 * A popup fragment that tells its PopupListener when it is dismissed.
 */
public abstract class PlaybackControlPopupFragment extends PopupFragment implements CommonPopupView.PopupListener {
    private CommonPopupView.PopupListener popupListener;
    private boolean showDirectly;

    public void setPopupListener(CommonPopupView.PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    /** Shown directly: over the page without dimming it. */
    public void setShowDirectly(boolean showDirectly) {
        this.showDirectly = showDirectly;
    }

    public void showPopup(FragmentTransaction transaction, String tag) {
        show(transaction, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Showing directly swaps the mask for a transparent drawable, and only when a popup view
        // already exists at this point.
        if (showDirectly && getPopupView() != null) {
            getPopupView().setMaskBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        setListener(new CommonPopupView.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
            }
        });
    }

    @Override
    public void onPopupDismissed() {
        // With no listener set, the dismissal is simply dropped.
        if (popupListener != null) {
            popupListener.onPopupDismissed();
        }
    }

    public void dismissNow() {
        performDismiss(true);
    }
}
