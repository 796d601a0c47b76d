package app.download;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pop that a PopCoordinator shows when its condition holds and the page is resumed. By default
 * it may be neither covered nor cover another, and any pop may follow it.
 */
public abstract class BasePopElement implements PopElement {
    protected FragmentActivity activity;
    private IPopCoordinator coordinator;

    /** Binds this element to the page and its coordinator; called when it is added. */
    public void attach(FragmentActivity activity, IPopCoordinator coordinator) {
        this.activity = activity;
        this.coordinator = coordinator;
        if (this instanceof LifecycleObserver) {
            activity.getLifecycle().addObserver((LifecycleObserver) this);
        }
    }

    /** Shows the pop; false when it could not. */
    protected abstract boolean show(ViewGroup parent, View anchor);

    /** Whether the pop has something to show now. */
    public abstract boolean checkCondition();

    public boolean doPop() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return show(content, content);
    }

    /** Ends the pop, so the coordinator may show the next one. */
    public void finishPop() {
        if (coordinator != null) {
            coordinator.finishPop(this);
        }
    }

    /** An event of the page (see IPopCoordinator.onEvent); the default ignores it. */
    public void onEvent(String event, Object param) {
    }

    public boolean isConditionMatch() {
        return activity != null && checkCondition();
    }

    public boolean isLifeStateMatch(Lifecycle.State state) {
        return state.isAtLeast(Lifecycle.State.RESUMED);
    }

    /** Whether this stays offered after it finished (and so may be covered). */
    public boolean allowsCover() {
        return false;
    }

    @Override
    public boolean canBeCoveredBy(PopElement other) {
        return allowsCover();
    }

    @Override
    public boolean canCover(PopElement other) {
        return getPriority() > other.getPriority();
    }

    @Override
    public boolean canBeFollowedBy(PopElement other) {
        return true;
    }

    @Override
    public boolean canFollow(PopElement previous) {
        return true;
    }
}
