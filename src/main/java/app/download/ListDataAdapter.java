/*
 * Keeps its own list of items for a RecyclerView; subclasses create and bind the rows and read
 * each row's item through getItem.
 */
package app.download;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The rows of a list page, one per item. */
public abstract class ListDataAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> items = new ArrayList<>();

    /**
     * Copies the given items, so later changes to the caller's list don't reach the adapter; null
     * empties it, then every row is redrawn.
     */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
