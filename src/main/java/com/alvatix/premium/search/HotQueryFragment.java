/*
 * A mixed-list fragment for hot search queries that post-processes every list response. When a
 * card with id 2007 is present, it may show the hot-search player guide. When Config says so, it
 * removes the first card with id 2008. Unless HotQueriesActivity hides history, onCreate registers
 * a history listener and onDestroy removes it. Each history change stores a has-history flag in
 * shared preferences and then updates or removes the card with id 2006, or reloads the list from
 * cache when no such card is shown. refreshPage and onCreate turn the guide on again.
 */
package com.alvatix.premium.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.player_guide.IPlayerGuide;
import com.alvatix.player_guide.PlayerGuideAdPos;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.manager.SearchHistoryManager;
import com.wandoujia.base.utils.SharePrefSubmitor;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.ArrayList;
import java.util.List;

import app.download.Injector;
import app.download.PlayerGuideComponent;

public class HotQueryFragment extends NetworkMixedListFragment
{

    /**
     * Set only when history is shown; onDestroy checks the same condition before removing it.
     */
    private SearchHistoryManager.HistoryChangeListener historyListener;
    /**
     * Set to true on create and on refresh, and cleared only after the guide is actually shown. If
     * the guide declines to show, a later response can try again.
     */
    private boolean shouldShowGuide;

    public HotQueryFragment()
    {
    }

    private void saveHistoryState(boolean flag)
    {
        // A detached fragment has no context, and then the flag is not saved.
        if(getContext() == null)
            return;
        // The flag records whether any search history exists.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("com.alvatix.mixed_list", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_SEARCH_HISTORY_DATA", flag);
        SharePrefSubmitor.submit(editor);
    }

    private void showPlayerGuide()
    {
        if(shouldShowGuide)
        {
            IPlayerGuide iplayerguide = ((PlayerGuideComponent)Injector.getComponent(PhoenixApplication.getAppContext())).getPlayerGuide();
            if(iplayerguide.shouldShow(PlayerGuideAdPos.HOT_SEARCH))
            {
                iplayerguide.show(PlayerGuideAdPos.HOT_SEARCH);
                shouldShowGuide = false;
            }
        }
    }

    private ListPageResponse filterResponse(ListPageResponse listpageresponse)
    {
        if(!Config.shouldHideHotQueryCard())
            return listpageresponse;
        // Removes from a copy while iterating the original, which avoids a
        // ConcurrentModificationException. The break limits removal to the first 2008 card, and
        // the filtered list goes into a newly built response.
        List<Card> list = new ArrayList<Card>(listpageresponse.card);
        for(Card card : listpageresponse.card)
        {
            if(2008 != card.cardId.intValue())
                continue;
            list.remove(card);
            break;
        }

        return listpageresponse.newBuilder().card(list).build();
    }

    /**
     * Reuses existing arguments so earlier extras are kept, and returns this so calls can be
     * chained.
     */
    public HotQueryFragment setSearchType(String s)
    {
        Bundle bundle;
        if(getArguments() == null)
            bundle = new Bundle();
        else
            bundle = getArguments();
        bundle.putString("phoenix.intent.extra.SEARCH_TYPE", s);
        setArguments(bundle);
        return this;
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The first response may show the player guide too.
        shouldShowGuide = true;
        if(!HotQueriesActivity.shouldHideHistory())
        {
            historyListener = new SearchHistoryManager.HistoryChangeListener() {

                public void onHistoryChanged()
                {
                    List list = SearchHistoryManager.getInstance().getHistory();
                    boolean flag;
                    if(list != null && !list.isEmpty())
                        flag = true;
                    else
                        flag = false;
                    saveHistoryState(flag);
                    updateHistoryCard(flag);
                }
            };
            SearchHistoryManager.getInstance().addListener(historyListener);
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        if(!HotQueriesActivity.shouldHideHistory())
            SearchHistoryManager.getInstance().removeListener(historyListener);
    }

    public void refreshPage()
    {
        super.refreshPage();
        shouldShowGuide = true;
    }

    /**
     * super.processResponse receives the unfiltered response and its result is ignored. The guide
     * check also sees the unfiltered cards; only the returned value is filtered.
     */
    public ListPageResponse processResponse(ListPageResponse listpageresponse)
    {
        super.processResponse(listpageresponse);
        for(Card card : listpageresponse.card)
            if(card.cardId.intValue() == 2007)
            {
                showPlayerGuide();
                break;
            }

        return filterResponse(listpageresponse);
    }

    /**
     * Finds the first 2006 card. With no history, that card is removed from the adapter's list and
     * the removal is notified; with history, the card is re-bound. A null or empty adapter returns
     * without reloading.
     */
    public void updateHistoryCard(boolean flag)
    {
        if(getCardAdapter() == null || getCardAdapter().getCardCount() <= 0)
            return;
        int l = getCardAdapter().getCardCount();
        for(int i = 0; i < l; i++)
        {
            Card card = getCardAdapter().getCard(i);
            if(card == null || card.cardId.intValue() != 2006)
                continue;
            if(!flag)
            {
                // Removes by index; the removal is reported at that same index right after.
                getCardAdapter().getCards().remove(i);
                getCardAdapter().notifyCardRemoved(i);
                return;
            }
            getCardAdapter().notifyCardChanged(i);
            return;
        }

        // No history card in the list yet: reload it from the cache.
        Intent intent = new Intent("phoenix.mixed_list.intent.action.RELOAD_LIST");
        intent.putExtra("phoenix.mixed_list.intent.extra.USE_CACHE", true);
        handleCardIntent(getContext(), null, intent);
    }
}
