/*
 * Collects AnimatorSets through add and, on start, plays them in order inside one parent
 * AnimatorSet. An end listener given to add fires when its own step finishes, not when the whole
 * chain does.
 */
package app.download;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Animation steps run one after another; each step may tell its end listener.
 */
public class AnimatorChain {
    public interface AnimationEndListener {
        void onEnd();
    }

    private final List<AnimatorSet> steps = new ArrayList<>();

    /**
     * Package-private, so steps come only from this package; a null listener just adds the step.
     */
    void add(AnimatorSet step, final AnimationEndListener listener) {
        if (listener != null) {
            step.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onEnd();
                }
            });
        }
        steps.add(step);
    }

    public void start() {
        AnimatorSet all = new AnimatorSet();
        // The copy widens List<AnimatorSet> to the List<Animator> that playSequentially accepts.
        all.playSequentially(new ArrayList<Animator>(steps));
        all.start();
    }
}
