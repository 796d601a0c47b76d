/*
 * Shows a network-loaded list of creator cards, each with a subscribe button, plus a "follow all"
 * button. onAttach injects FollowManager. onViewCreated binds the views, adds spacing between
 * cards and listens for bus event 1011, which redraws the list and re-checks whether the
 * follow-all button should hide. A single subscribe intent and the follow-all button both ask for
 * follows by sending bus event 1033 with a user id. Each card's user id is read as string 20028
 * and its follow flag as annotation 20027; FollowHelper.setFollowState combines that flag with
 * FollowManager to decide whether a card still needs a follow.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.premium.subscription.view.SubscriptionAuthorCardViewHolder;
import com.alvatix.premium.subscription.view.SubscriptionAuthorListCardViewHolder;
import com.alvatix.util.ProductionEnv;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.CardAnnotation;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.download.CardUtils;
import app.download.CardViewHolder;
import app.download.CreatorSpacingDecoration;
import app.download.FollowHelper;
import app.download.FollowManager;
import app.download.Injector;
import app.download.ListModel;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

public class RecommendedCreatorsFragment extends NetworkMixedListFragment {
    @Inject
    public FollowManager followManager;

    @BindView(R.id.a1r)
    View mViewFollowAll;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs in onAttach so followManager is set before handleCardIntent or any bus
        // callback reads it.
        Injector.getComponent(context).inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jb;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding fills mViewFollowAll and wires its click to followAllCreators; the 1011 handler
        // below calls updateFollowAllButton, which reads that field.
        ButterKnife.bind(this, view);
        getRecyclerView().addItemDecoration(new CreatorSpacingDecoration(getContext()));
        // bindToLifecycle ends the subscription with the fragment, and OBSERVE_ON_MAIN_THREAD
        // delivers events on the main thread, which the handler needs because it changes views.
        RxBus.getInstance().filter(1011)
                .compose(this.<RxBus.Event>bindToLifecycle())
                .compose(RxBus.OBSERVE_ON_MAIN_THREAD)
                .subscribe(new Action1<RxBus.Event>() {
                    @Override
                    public void call(RxBus.Event event) {
                        // Redrawing first lets the cards show the new follow state before the
                        // follow-all button is re-checked.
                        getListModel().notifyDataChanged();
                        updateFollowAllButton();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error on the bus stream is wrapped and reported through
                        // throwExceptForDebugging instead of going unhandled.
                        ProductionEnv.throwExceptForDebugging(new IllegalStateException(throwable));
                    }
                });
    }

    /** Creator cards (17) and rows of them (18) show with a subscribe button. */
    @Override
    public RecyclerView.ViewHolder createViewHolder(RxFragment fragment, ViewGroup parent, int viewType, ListModel model) {
        // Every other view type keeps the parent's view holders.
        if (viewType != 17 && viewType != 18) {
            return super.createViewHolder(fragment, parent, viewType, model);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 17 ? R.layout.subscription_author_card : R.layout.subscription_author_list_card, parent, false);
        CardViewHolder holder = viewType == 17 ? new SubscriptionAuthorCardViewHolder(fragment, view, this)
                : new SubscriptionAuthorListCardViewHolder(fragment, view, this);
        holder.initView(viewType, view);
        return holder;
    }

    /** A subscribe button asks to follow the card's creator (bus 1033). */
    @Override
    public boolean handleCardIntent(Context context, Card card, Intent intent) {
        // Only the subscribe action is handled here; any other action goes to the parent.
        if (!"phoenix.intent.action.SUBSCRIBE".equals(intent.getAction())) {
            return super.handleCardIntent(context, card, intent);
        }
        String userId = CardUtils.getString(card, 20028);
        // An empty user id, or one that FollowManager reports as followed, sends nothing;
        // Boolean.TRUE.equals treats a null answer as not followed. The method still returns true,
        // so the intent counts as handled either way.
        if (!TextUtils.isEmpty(userId) && !Boolean.TRUE.equals(followManager.isFollowing(userId))) {
            RxBus.getInstance().send(1033, userId);
        }
        return true;
    }

    // Hides the "follow all" button once every listed creator is already followed.
    private void updateFollowAllButton() {
        List<Card> cards = getListModel().getCards();
        if (cards == null || cards.isEmpty()) {
            return;
        }
        // A hidden button is never shown again here, so the scan is skipped.
        if (mViewFollowAll.getVisibility() == View.GONE) {
            return;
        }
        for (Card card : cards) {
            String userId = CardUtils.getString(card, 20028);
            // A card missing its user id or follow annotation ends the check and leaves the button
            // visible.
            if (TextUtils.isEmpty(userId)) {
                ProductionEnv.throwExceptForDebugging(new IllegalStateException("User Id not found"));
                return;
            }

            CardAnnotation isFollow = CardUtils.getAnnotation(card, 20027);
            if (isFollow == null) {
                ProductionEnv.throwExceptForDebugging(new IllegalStateException("isFollow not found"));
                return;
            }

            // The first card for which setFollowState returns false ends the method with the
            // button visible; only when it returns true for every card is the button hidden. For
            // example, results true, true, false leave it visible.
            if (!FollowHelper.setFollowState(userId, followManager, isFollow.intValue == 1)) {
                return;
            }
        }
        mViewFollowAll.setVisibility(View.GONE);
    }

    @OnClick(R.id.a1r)
    void followAllCreators(final View view) {
        List<Card> cards = getListModel().getCards();
        if (cards == null || cards.isEmpty()) {
            return;
        }
        // Collects the user ids whose cards still need a follow.
        List<String> followList = new ArrayList<>();
        for (Card card : cards) {
            String userId = CardUtils.getString(card, 20028);
            // A card without a user id is skipped, but a card without the follow annotation
            // (below) abandons the whole action and sends nothing.
            if (TextUtils.isEmpty(userId)) {
                ProductionEnv.throwExceptForDebugging(new IllegalStateException("User Id not found"));
                continue;
            }

            CardAnnotation isFollow = CardUtils.getAnnotation(card, 20027);
            if (isFollow == null) {
                ProductionEnv.throwExceptForDebugging(new IllegalStateException("isFollow not found"));
                return;
            }

            // A true result drops the card from followList; updateFollowAllButton applies the same
            // test.
            if (FollowHelper.setFollowState(userId, followManager, isFollow.intValue == 1)) {
                continue;
            }

            followList.add(userId);
        }
        // When every creator is already followed, no event is sent and the button stays as it is.
        if (followList.isEmpty()) {
            return;
        }
        // Sends one 1033 bus event per user id. flatMap returns empty streams, so only completion
        // arrives, and that hides the button on the main thread. An error goes to
        // ProductionEnv.debuggingThrowableAction() and leaves the button visible.
        Observable.from(followList)
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String userId) {
                        RxBus.getInstance().send(1033, userId);
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), ProductionEnv.debuggingThrowableAction(), new Action0() {
                    @Override
                    public void call() {
                        // view is the clicked follow-all button, so the same view that was tapped
                        // is hidden.
                        view.setVisibility(View.GONE);
                    }
                });
    }
}
