/*
 * Collects ObjectAnimators for one group of views into a step and appends each step to a shared
 * AnimatorChain. Each property call adds one animator per current view. commit wraps everything
 * collected so far into an AnimatorSet that plays together, with one duration and one end
 * listener. then() commits and returns a fresh builder on the same chain, and start() commits the
 * last step and runs the chain.
 */
package app.download;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an AnimatorChain: the properties of one group of views animate together, then() starts
 * the next group after it.
 */
public class ViewAnimatorBuilder {
    private static final long DEFAULT_DURATION_MS = 300;
    private final AnimatorChain chain;
    private View[] views;
    /**
     * Accumulates across alphaViews calls, so every property set before commit plays in the same
     * step.
     */
    private final List<Animator> animators = new ArrayList<>();
    private long duration = DEFAULT_DURATION_MS;
    private AnimatorChain.AnimationEndListener endListener;

    private ViewAnimatorBuilder(AnimatorChain chain, View[] views) {
        this.chain = chain;
        this.views = views;
    }

    public static ViewAnimatorBuilder of(View... views) {
        return new ViewAnimatorBuilder(new AnimatorChain(), views);
    }

    /** The properties set next animate these views, together with the ones set before. */
    public ViewAnimatorBuilder alphaViews(View... views) {
        // Replaces only the target views; animators already added keep the views they were made
        // for.
        this.views = views;
        return this;
    }

    public ViewAnimatorBuilder translationY(float value) {
        return property("translationY", value);
    }

    public ViewAnimatorBuilder alpha(float value) {
        return property("alpha", value);
    }

    private ViewAnimatorBuilder property(String name, float value) {
        // With an empty views array nothing is added, and commit still appends a step that has no
        // animators.
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, name, value));
        }
        return this;
    }

    public ViewAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimatorBuilder endListener(AnimatorChain.AnimationEndListener listener) {
        this.endListener = listener;
        return this;
    }

    public ViewAnimatorBuilder then(View[] next) {
        // The new builder starts again with the default 300 ms and no end listener; settings from
        // this step don't carry over.
        commit();
        return new ViewAnimatorBuilder(chain, next);
    }

    public void start() {
        commit();
        chain.start();
    }

    private void commit() {
        AnimatorSet step = new AnimatorSet();
        step.playTogether(animators);
        step.setDuration(duration);
        chain.add(step, endListener);
    }
}
