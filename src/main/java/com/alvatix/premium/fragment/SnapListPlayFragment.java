/*
 * Plays through a horizontally scrolling list of cards whose pages and playback come from an
 * injected PlaylistDataProvider. onCreate takes the PlaybackHelper and the playing card's id from
 * the provider. processResponse scans each response until it finds that card, and on the way shows
 * the first 1021 card in a separate detail container. After each load, onDataLoaded passes all
 * cards to the helper, scrolls to the playing card and asks the provider to play the card after
 * it. If no card is playing, the first page instead starts the first 1159 card. A card's cardId
 * serves as its view type, which picks both its holder and its layout.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.util.ProductionEnv;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.List;

import javax.inject.Inject;

import app.download.BaseViewHolder;
import app.download.CardUtils;
import app.download.CardViewHolder;
import app.download.Injector;
import app.download.ListContract;
import app.download.ListModel;
import app.download.PlaybackHelper;
import app.download.PlayingCardViewHolder;
import app.download.PlaylistDataProvider;

import rx.Observable;

public class SnapListPlayFragment extends PlayableListFragment
        implements ListContract.ListHost {

    @Inject
    public PlaylistDataProvider dataProvider;
    private PlaybackHelper playbackHelper;
    private String playingId;
    private Card playingCard;
    private Card snapListCard;
    private Card nextCard;
    private View detailContainer;

    /**
     * Delegates to createViewHolder, which builds the holder for this list.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(RxFragment fragment, ViewGroup parent, int viewType, ListModel model) {
        return createViewHolder(fragment, parent, viewType, model);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.je;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Injector.getComponent(context).inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once here, so onAttach must already have injected dataProvider; a
        // null helper makes createPageObservable return null and skips updateCards and stop.
        playbackHelper = dataProvider.getPlaybackHelper();
        playingId = dataProvider.getPlayingId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // showSpecialListCard binds into detailContainer from processResponse, so the view must
        // exist before the first response is handled.
        detailContainer = view.findViewById(R.id.a1u);
        getRecyclerView().setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public Observable<ListPageResponse> createPageObservable(boolean useCache, int page) {
        return playbackHelper == null ? null : playbackHelper.requestPage(useCache, page, sourceUrl);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return manager;
    }

    @Override
    public int getCardType(int index, Card card) {
        // Using cardId as the view type is why createViewHolder and getItemLayoutRes switch on
        // card ids.
        return card.cardId;
    }

    public BaseViewHolder createViewHolder(RxFragment fragment, ViewGroup parent, int viewType, ListModel model) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutRes(viewType), parent, false);
        BaseViewHolder holder;
        switch (viewType) {
            case 2:
                holder = new CardViewHolder(fragment, view, this);
                break;
            case 1159:
                // Only 1159 holders receive playingId.
                holder = new PlayingCardViewHolder(fragment, view, this, playingId);
                break;
            default:
                holder = new CardViewHolder(this, view, this);
                break;
        }
        holder.initView(viewType, view);
        return holder;
    }

    @Override
    protected void onPageResult(List<Card> cards, int direction) {
        super.onPageResult(cards, direction);
    }

    @Override
    protected void onDataLoaded(List<Card> cards, boolean hasMore, boolean hadCache, int pageNumber) {
        super.onDataLoaded(cards, hasMore, hadCache, pageNumber);
        if (playbackHelper != null) {
            // The helper receives the whole list model, not just the page just loaded.
            playbackHelper.updateCards(getListModel().getCards());
        }
        if (playingCard != null) {
            // index is the card's position in the whole list and newIndex its position in this
            // page. The list scrolls only when the card is in this page, leaving a third of the
            // width before it; a list 900 px wide gives an offset of 300.
            int index = getListModel().getCards().indexOf(playingCard);
            int newIndex = cards.indexOf(playingCard);
            if (index >= 0 && newIndex >= 0) {
                ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(index, getRecyclerView().getWidth() / 3);
            }
            // An index of -1 is reported, and playNextCard(-1) then plays card 0.
            if (index == -1) {
                ProductionEnv.throwExceptForDebugging(new RuntimeException(cards.toString() + " playing:" + playingCard));
            }
            // At the last card, nextPos equals the size, so the first 1159 card plays instead.
            playNextCard(index);
        } else if (pageNumber == 0) {
            // Only the first page starts playback when no playing card was found.
            playFirstCard();
        }
    }

    private void playFirstCard() {
        // Past the end of the list, playNextCard plays the first 1159 card.
        playNextCard(listModel.getCards().size());
    }

    private void playNextCard(int prePos) {
        int nextPos = prePos + 1;
        // With 4 cards, prePos 1 plays card 2, while prePos 3 gives nextPos 4 and falls through to
        // the scan. If no 1159 card exists, nothing plays, and nextCard is set only in this first
        // branch.
        if (nextPos < getListModel().getCards().size()) {
            nextCard = getListModel().getCards().get(nextPos);
            dataProvider.playCard(nextCard);
        } else {
            for (int i = 0; i < listModel.getCards().size(); i++) {
                Card card = listModel.getCard(i);
                if (card.cardId.intValue() == 1159) {
                    dataProvider.playCard(card);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestStarted() {
        // Current playback is stopped before the parent starts the new request.
        if (playbackHelper != null) {
            playbackHelper.stop();
        }
        super.onRequestStarted();
    }

    @Override
    public boolean isPlayableListPage() {
        return true;
    }

    @Override
    public ListPageResponse processResponse(ListPageResponse response) {
        // Once the playing card is found, later responses pass through unchanged.
        if (playingCard != null) {
            return response;
        }
        for (Card card : response.card) {
            // Only the first 1021 card is taken; afterwards snapListCard is non-null and the check
            // fails.
            if (snapListCard == null && card.cardId.intValue() == 1021) {
                snapListCard = card;
                showSpecialListCard();
            }
            // The break ends the scan at the playing card, so a 1021 card later in the same
            // response is not looked at.
            if (playingId.equals(CardUtils.getCardKey(card))) {
                playingCard = card;
                break;
            }
        }
        return response;
    }

    private void showSpecialListCard() {
        // The title is Uri-encoded because it sits inside the intent URI's extras; the list id is
        // inserted as it is.
        String action = String.format(
                "intent://lists.example/list/special/detail?id=%s#Intent;scheme=http;S.title=%s;end",
                dataProvider.getSpecialListId(), Uri.encode(CardUtils.getCardTitle(snapListCard)));

        // Cards are rebuilt through a builder, so the field is replaced by a copy that carries the
        // new action.
        Card.Builder builder = snapListCard.newBuilder();
        builder.action = action;
        snapListCard = builder.build();
        // The card is bound straight into detailContainer, outside the RecyclerView, and the
        // container is shown only after binding.
        CardViewHolder binder = new CardViewHolder(this, detailContainer, this);
        binder.initView(snapListCard.cardId, detailContainer);
        binder.bind(snapListCard);
        detailContainer.setVisibility(View.VISIBLE);
    }


    @Override
    protected ListContract.ListHost getHost(Context context) {
        return this;
    }

    /**
     * 1021 and every unknown view type share the same item layout.
     */
    private int getItemLayoutRes(int viewType) {
        int layoutId;
        switch (viewType) {
            case 1:
                layoutId = R.layout.ee;
                break;
            case 2:
                layoutId = R.layout.e1;
                break;
            case 1159:
                layoutId = R.layout.d_;
                break;
            case 1021:
                layoutId = R.layout.db;
                break;
            default:
                layoutId = R.layout.db;
        }
        return layoutId;
    }
}
