/*
 * Animates a bottom dialog in and out over 250 ms. On show, the content slides up from below while
 * the mask fades in, and then the dialog is told to show its content. On dismiss, both run in
 * reverse and the dialog then finishes dismissing.
 */
package app.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.alvatix.premium.dialog.AlvatixDialog;

/**
 * Slides a dialog's content up from the bottom while its mask fades in, and back down on dismiss.
 */
public class DialogAnimator {
    private static final long DURATION_MS = 250;

    public void animateShow(final View content, View background, View mask, final AlvatixDialog dialog) {
        // Before layout the height is 0, so the screen height is used to start the content fully
        // out of view.
        float distance = content.getHeight() > 0 ? content.getHeight() : content.getResources().getDisplayMetrics().heightPixels;
        content.setTranslationY(distance);
        mask.setAlpha(0f);
        mask.animate().alpha(1f).setDuration(DURATION_MS).start();
        content.animate().translationY(0).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator keeps its listener for later animations, so it is cleared
                // here to keep it from firing again.
                content.animate().setListener(null);
                dialog.showContent();
            }
        }).start();
    }

    public void animateDismiss(final View content, View background, View mask, final AlvatixDialog dialog) {
        mask.animate().alpha(0f).setDuration(DURATION_MS).start();
        content.animate().translationY(content.getHeight()).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.animate().setListener(null);
                dialog.performDismiss();
            }
        }).start();
    }
}
