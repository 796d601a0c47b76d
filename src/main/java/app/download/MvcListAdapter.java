package app.download;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.wandoujia.mvc.BaseController;
import com.wandoujia.mvc.BaseView;

/**
 * Rows made of a BaseView per view type (createView gets no item: a view serves every item of its
 * type) and filled by the controller that createController gives for each item.
 */
public abstract class MvcListAdapter<T> extends ListDataAdapter<T> {

    protected boolean hasFixedSize() {
        return false;
    }

    protected abstract BaseView createView(int viewType, T item, ViewGroup parent);

    protected abstract BaseController createController(int viewType, T item);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(hasFixedSize());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView(viewType, null, parent));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        createController(getItemViewType(position), item).bind(((Holder) holder).view, item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final BaseView view;

        Holder(BaseView view) {
            super(view.getView());
            this.view = view;
        }
    }
}
