package app.download;

import android.support.transition.Transition;

/**
 * Empty implementations of all four callbacks, so a subclass overrides only the ones it needs.
 */
public class TransitionListenerAdapter implements Transition.c {
    @Override
    public void ˎ(Transition transition) {
    }

    @Override
    public void ˏ(Transition transition) {
    }

    @Override
    public void ˊ(Transition transition) {
    }

    @Override
    public void ˋ(Transition transition) {
    }
}
