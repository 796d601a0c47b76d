package app.download;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;

/**
 * A row of recommendations in a list's header: the subcards of one card (of the type the panel is
 * bound to), side by side in a horizontal list whose holders the host makes.
 */
public class RecommendPanel {
    public final View panelView;
    private final ListModel adapter;
    private int cardType;

    public RecommendPanel(RxFragment fragment, View panelView, ListContract.ListHost host) {
        this.panelView = panelView;
        this.adapter = new ListModel(fragment, host);
    }

    /** Space of dp between the recommendations. */
    public void setHorizontalSpacing(int dp) {
        final int spacing = DensityUtil.dpToPx(panelView.getContext(), dp);
        ((RecyclerView) panelView).addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = spacing;
            }
        });
    }

    /** Shows the recommendations of cards of cardType in view, a RecyclerView. */
    public void bind(int cardType, View view) {
        this.cardType = cardType;
        RecyclerView list = (RecyclerView) view;
        list.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    /** Shows card's subcards; a card of another type changes nothing. */
    public void bind(Card card) {
        if (card.cardId != null && card.cardId == cardType) {
            adapter.setCards(card.subcard);
        }
    }

    public ListModel getAdapter() {
        return adapter;
    }

    /** Binds the shown recommendations again, e.g. after their follow state changed. */
    public void refresh() {
        adapter.notifyDataChanged();
    }
}
