package com.wandoujia.base.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells a fragment when the soft keyboard comes up or goes down, until the fragment is destroyed. */
public class InputMethodHelper {
    public interface OnInputMethodListener {
        /** keyboardArea is the part of the window that the keyboard covers (empty when it is down). */
        void onInputMethodStatusChanged(Rect keyboardArea, boolean visible);
    }

    public static void assistFragment(Fragment fragment, final OnInputMethodListener listener) {
        if (fragment.getActivity() == null) {
            return;
        }
        final View root = fragment.getActivity().getWindow().getDecorView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private Boolean lastVisible;

                    @Override
                    public void onGlobalLayout() {
                        Rect frame = new Rect();
                        root.getWindowVisibleDisplayFrame(frame);
                        int height = root.getRootView().getHeight();
                        // A keyboard covers more than a system bar does: over 15% of the window.
                        boolean visible = height - frame.bottom > height * 0.15f;
                        if (lastVisible != null && lastVisible == visible) {
                            return;
                        }
                        lastVisible = visible;
                        listener.onInputMethodStatusChanged(
                                visible ? new Rect(0, frame.bottom, root.getWidth(), height) : new Rect(),
                                visible);
                    }
                };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        fragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }
}
