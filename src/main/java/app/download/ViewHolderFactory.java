/*
 * Picks and inflates the holder for a list item by view type. It passes the fragment and list host
 * to each holder and calls initView with the type and view before returning the holder.
 */
package app.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobiu.downloader.R;
import com.trello.rxlifecycle.components.support.RxFragment;

/** Makes the holders of a list's cards: status cards, the "more" row and plain card rows. */
public class ViewHolderFactory {
    private final Context context;
    private final ListContract.ListHost host;

    public ViewHolderFactory(Context context, ListContract.ListHost host) {
        this.context = context;
        this.host = host;
    }

    public RecyclerView.ViewHolder create(RxFragment fragment, ViewGroup parent, int viewType, ListModel model) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Types 1200 and 1201 both get the status card layout and a StatusCardViewHolder.
        if (viewType == 1200 || viewType == 1201) {
            View status = inflater.inflate(R.layout.status_card, parent, false);
            CardViewHolder holder = new StatusCardViewHolder(fragment, status, host);
            holder.initView(viewType, status);
            return holder;
        }
        // Every other type becomes a plain CardViewHolder; only TYPE_MORE uses layout ed, and all
        // the rest use db.
        int layout = viewType == ListModel.TYPE_MORE ? R.layout.ed : R.layout.db;
        // Inflating with attachToRoot false keeps the parent's layout params while leaving the
        // RecyclerView to add the view itself.
        View view = inflater.inflate(layout, parent, false);
        CardViewHolder holder = new CardViewHolder(fragment, view, host);
        holder.initView(viewType, view);
        return holder;
    }
}
