package app;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** The rows of a list: how many, of what type, and how each is made and filled. */
public interface ViewHolderFactory {
    int getItemCount();

    int getItemViewType(int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
