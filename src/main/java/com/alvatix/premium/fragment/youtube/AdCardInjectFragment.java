/*
 * A card list fragment that passes ad requests to the hosting activity when that activity
 * implements SearchHost. The host is captured in onActivityCreated, so onAdRequested does nothing
 * before then or when the activity lacks the interface.
 */
package com.alvatix.premium.fragment.youtube;

import android.os.Bundle;

import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.wandoujia.em.common.proto.Card;

import java.util.List;
import java.util.regex.Pattern;

import app.download.Refreshable;
import app.download.SearchHost;

public class AdCardInjectFragment extends NetworkMixedListFragment implements Refreshable {
    private static final Pattern channelsPattern = Pattern.compile("/list/youtube/channels");
    private static final Pattern homePattern = Pattern.compile("/list/youtube/home");
    private static final Pattern playlistPattern = Pattern.compile("https?://.*/list/youtube/playlist.*");
    private static final Pattern trendingPattern = Pattern.compile("/list/youtube/feed/trending");
    /**
     * Null until onActivityCreated finds a SearchHost activity.
     */
    private SearchHost listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity is checked by type, so a null activity also leaves listener null.
        if (getActivity() instanceof SearchHost) {
            this.listener = (SearchHost) getActivity();
        }
    }

    @Override
    protected void onCardsLoaded(List<Card> cards, boolean fromCache, boolean hasMore, int position) {
        super.onCardsLoaded(cards, fromCache, hasMore, position);
    }

    @Override
    public void onAdRequested() {
        // With no SearchHost, the ad request is dropped.
        if (this.listener != null) {
            this.listener.requestAd();
        }
    }
}
