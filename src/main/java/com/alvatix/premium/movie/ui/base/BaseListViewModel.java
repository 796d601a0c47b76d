/*
 * Base for list screens, with two LiveData load states that both start at LoadState initial, plus
 * a shared list adapter. Subclasses supply loadData and refreshData. The adapter must be assigned
 * through setAdapter before getAdapter is called.
 */
package com.alvatix.premium.movie.ui.base;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import kotlin.jvm.internal.Intrinsics;
import app.download.LoadState;
import app.download.MovieListAdapter;

public abstract class BaseListViewModel extends ViewModel {
    public MovieListAdapter adapter;
    private final MutableLiveData<LoadState> extraStateLiveData;
    private final MutableLiveData<LoadState> stateLiveData;

    public BaseListViewModel() {
        // Each LiveData is seeded in the constructor, so observers get the initial state as soon
        // as they attach.
        MutableLiveData value = new MutableLiveData();
        value.setValue(LoadState.Companion.initial());
        this.stateLiveData = value;
        value = new MutableLiveData();
        value.setValue(LoadState.Companion.initial());
        this.extraStateLiveData = value;
    }

    public final MutableLiveData<LoadState> getStateLiveData() {
        return this.stateLiveData;
    }

    public final MutableLiveData<LoadState> getExtraStateLiveData() {
        return this.extraStateLiveData;
    }

    public abstract void loadData();

    public final void setAdapter(MovieListAdapter adapter) {
        // A null adapter is rejected here, so once set, the field is never null.
        Intrinsics.checkParameterIsNotNull(adapter, "<set-?>");
        this.adapter = adapter;
    }

    public final MovieListAdapter getAdapter() {
        MovieListAdapter adapter = this.adapter;
        // Reading before setAdapter has run throws UninitializedPropertyAccessException instead of
        // returning null.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return adapter;
    }

    public abstract void refreshData();
}
