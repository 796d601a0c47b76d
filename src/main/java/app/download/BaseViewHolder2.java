package app.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that can be selected through a SelectionManager; the selected state shows as the item
 * view's activated state.
 */
public class BaseViewHolder2 extends RecyclerView.ViewHolder {
    protected final SelectionManager selectionManager;

    public BaseViewHolder2(View itemView, SelectionManager selectionManager) {
        super(itemView);
        this.selectionManager = selectionManager;
    }

    public void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }
}
