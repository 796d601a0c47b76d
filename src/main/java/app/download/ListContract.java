package app.download;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;

/** What a list page gives its cards. */
public interface ListContract {

    interface ListHost {
        /** The holder of a card of viewType (the card's cardId; 1 is the "more" row). */
        RecyclerView.ViewHolder createViewHolder(RxFragment fragment, ViewGroup parent, int viewType, ListModel model);

        int getItemId(int position, Card card);

        /** Opens what a card leads to; false when nothing could. */
        boolean handleCardIntent(Context context, Card card, Intent intent);
    }
}
