/*
 * Feeds a movie list's rows from a ViewHolderFactory that decides the count, view types, creation
 * and binding. The adapter itself only redraws when the list's load state changes.
 */
package app.download;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.ViewHolderFactory;

/**
 * The adapter of a movie list: its rows come from a ViewHolderFactory, and change with the
 * list's load-more state (the footer row).
 */
public class MovieListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ViewHolderFactory factory;

    public MovieListAdapter(LifecycleOwner owner, MutableLiveData<LoadState> extraState, ViewHolderFactory factory) {
        this.factory = factory;
        // Any change of the load state redraws all rows, since the factory's footer row depends on
        // it. The observation stops with the owner's lifecycle.
        extraState.observe(owner, new Observer<LoadState>() {
            @Override
            public void onChanged(LoadState state) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Each override passes straight to the factory, so the factory must include the footer in its
     * count and types.
     */
    @Override
    public int getItemCount() {
        return factory.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return factory.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        factory.onBindViewHolder(holder, position);
    }
}
