/*
 * Drives a lazily inflated no-network tip from a LiveData load state. The constructor observes
 * state for owner's lifecycle, and each change goes to show, which decides whether the load failed
 * on an empty list. The tip is inflated into root on the first such failure and reused afterwards,
 * with only its visibility toggled. Tapping it hides it and runs retry. canLoadMore reads the same
 * LiveData to gate paging.
 */
package app;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import app.download.LoadState;

/**
 * Follows a list's load state: a failed load of an empty list shows the no-network tip in root,
 * whose tap retries; any other state hides it.
 */
public class LoadingHelper {
    private final MutableLiveData<LoadState> state;
    private final ViewGroup root;
    private final Runnable retry;
    private final Callable<Boolean> isEmpty;
    private final int tipLayoutId;
    private View tip;

    public LoadingHelper(MutableLiveData<LoadState> state, LifecycleOwner owner, View root, Runnable retry,
            Callable<Boolean> isEmpty, int tipLayoutId) {
        this.state = state;
        // root must be a ViewGroup or this cast throws ClassCastException; the tip is added as its
        // child.
        this.root = (ViewGroup) root;
        this.retry = retry;
        this.isEmpty = isEmpty;
        this.tipLayoutId = tipLayoutId;
        // Observation ends when owner is destroyed; LiveData hands the current value to a new
        // observer once owner is active, so a state set earlier still reaches show.
        state.observe(owner, new Observer<LoadState>() {
            @Override
            public void onChanged(LoadState loadState) {
                show(loadState);
            }
        });
    }

    private void show(LoadState loadState) {
        boolean failedEmpty;
        try {
            // Short-circuiting means isEmpty is asked only when the state is FAILED; a null state
            // counts as not failed.
            failedEmpty = loadState != null && loadState.getStatus() == LoadState.Status.FAILED && isEmpty.call();
        } catch (Exception e) {
            // An emptiness check that throws counts as non-empty, so the tip is hidden rather than
            // shown.
            failedEmpty = false;
        }
        if (failedEmpty && tip == null) {
            // attachToRoot false returns the tip itself with root's layout params, so it is added
            // explicitly below.
            tip = LayoutInflater.from(root.getContext()).inflate(tipLayoutId, root, false);
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding before the retry lets the next FAILED state on an empty list show the
                    // tip again.
                    tip.setVisibility(View.GONE);
                    retry.run();
                }
            });
            root.addView(tip);
        }
        if (tip != null) {
            tip.setVisibility(failedEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /** More pages may be asked for only once the list's own load has succeeded. */
    public boolean canLoadMore() {
        LoadState loadState = state.getValue();
        return loadState != null && loadState.getStatus() == LoadState.Status.SUCCESS;
    }
}
