package app.download;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a list page and their adapter. Cards are null until the first page came. While
 * more pages are there, a last row of view type 1 says so.
 */
public class ListModel extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_MORE = 1;
    private final RxFragment fragment;
    private ListContract.ListHost host;
    private List<Card> cards;
    private boolean hasMore;

    public ListModel(RxFragment fragment, ListContract.ListHost host) {
        this.fragment = fragment;
        this.host = host;
    }

    /** The host that makes the holders of the cards from now on. */
    public void setListener(ListContract.ListHost host) {
        this.host = host;
    }

    public List<Card> getCards() {
        return cards;
    }

    public int getCardCount() {
        return cards == null ? 0 : cards.size();
    }

    public void notifyCardRemoved(int position) {
        notifyItemRemoved(position);
    }

    public void notifyCardChanged(int position) {
        notifyItemChanged(position);
    }

    public Card getCard(int position) {
        return cards == null || position < 0 || position >= cards.size() ? null : cards.get(position);
    }

    public void setCards(List<Card> cards) {
        setCards(cards, false);
    }

    public void setCards(List<Card> cards, boolean hasMore) {
        this.cards = cards == null ? null : new ArrayList<>(cards);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /** Puts cards after the first headerCount cards. */
    public void prependCards(int headerCount, List<Card> newCards, boolean hasMore) {
        if (cards == null) {
            setCards(newCards, hasMore);
            return;
        }
        int at = Math.min(headerCount, cards.size());
        cards.addAll(at, newCards);
        notifyItemRangeInserted(at, newCards.size());
    }

    /** Adds cards at the end; the headerCount cards in front stay as they are. */
    public void appendCards(int headerCount, List<Card> newCards, boolean hasMore) {
        if (cards == null) {
            setCards(newCards, hasMore);
            return;
        }
        cards.addAll(newCards);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void removeCard(int position) {
        if (getCard(position) != null) {
            cards.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void registerDataObserver(RecyclerView.AdapterDataObserver observer) {
        registerAdapterDataObserver(observer);
    }

    public void unregisterDataObserver(RecyclerView.AdapterDataObserver observer) {
        unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        if (cards == null) {
            return 0;
        }
        return cards.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Card card = getCard(position);
        if (card == null || card.cardId == null) {
            return TYPE_MORE;
        }
        return host instanceof ListInteraction ? ((ListInteraction) host).getCardType(position, card) : card.cardId;
    }

    @Override
    public long getItemId(int position) {
        Card card = getCard(position);
        return card == null ? RecyclerView.NO_ID : host.getItemId(position, card);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return host.createViewHolder(fragment, parent, viewType, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Card card = getCard(position);
        if (holder instanceof BaseViewHolder && card != null) {
            ((BaseViewHolder) holder).bind(card);
        }
    }

    public void notifyCardsChanged() {
        notifyDataSetChanged();
    }

    /** Puts card at position (clamped to the list). */
    public void insertCard(int position, Card card) {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        int at = Math.max(0, Math.min(position, cards.size()));
        cards.add(at, card);
        notifyItemInserted(at);
    }

    /** Shows newCard in the place of card; nothing when card is not shown. */
    public void replaceCard(Card card, Card newCard) {
        int at = cards == null ? -1 : cards.indexOf(card);
        if (at >= 0) {
            cards.set(at, newCard);
            notifyItemChanged(at);
        }
    }

    public int getCardType(int position) {
        return getItemViewType(position);
    }

    /** Puts newCard in the place of card, with the subcards after it; false if card is not shown. */
    public boolean expandCard(Card card, Card newCard, List<Card> subcards, String listUrl) {
        int position = cards == null ? -1 : cards.indexOf(card);
        if (position < 0) {
            return false;
        }
        cards.set(position, newCard);
        cards.addAll(position + 1, subcards);
        notifyDataSetChanged();
        return true;
    }

    /** Puts newCard in the place of card and takes away the subcards after it. */
    public boolean collapseCard(Card card, Card newCard, List<Card> subcards, String listUrl) {
        int position = cards == null ? -1 : cards.indexOf(card);
        if (position < 0) {
            return false;
        }
        cards.set(position, newCard);
        cards.subList(position + 1, Math.min(cards.size(), position + 1 + subcards.size())).removeAll(subcards);
        notifyDataSetChanged();
        return true;
    }
}
