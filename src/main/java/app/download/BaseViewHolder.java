package app.download;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wandoujia.em.common.proto.Card;

/** A row of a list page; initView once it is made, bind for each card it shows. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected int viewType;
    protected Card card;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void initView(int viewType, View view) {
        this.viewType = viewType;
    }

    public void bind(Card card) {
        this.card = card;
    }
}
