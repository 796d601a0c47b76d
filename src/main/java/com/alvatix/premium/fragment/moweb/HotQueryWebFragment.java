/*
 * Loads the hot-query web page with query flags that tell it whether to show history, speed dial
 * and the music chart. When history is shown, onActivityCreated registers a listener with the
 * shared search history manager. On each history change it stores in private preferences whether
 * any history exists, and onDestroyView unregisters it. showHistory is fixed when the fragment is
 * constructed, so the URL flag and the listener registration agree for the fragment's whole life.
 */
package com.alvatix.premium.fragment.moweb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.manager.SearchHistoryManager;
import com.alvatix.premium.search.HotQueriesActivity;
import com.wandoujia.base.utils.SharePrefSubmitor;

import java.util.Collection;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class HotQueryWebFragment extends BaseMoWebFragment {
    private HashMap cache;
    private SearchHistoryManager.HistoryChangeListener historyListener;
    /**
     * Read once at construction; buildInitialUrl and onActivityCreated both rely on this single
     * value.
     */
    private final boolean showHistory = !HotQueriesActivity.shouldHideHistory();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.showHistory) {
            // Runs on every history change. It needs the fragment to be attached, because a null
            // context goes to Intrinsics.throwNpe.
            this.historyListener = new SearchHistoryManager.HistoryChangeListener() {
                @Override
                public final void onHistoryChanged() {
                    // A null or empty history both count as no history.
                    SearchHistoryManager manager = SearchHistoryManager.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(manager, "SearchHistoryManager.getInstance()");
                    Collection history = manager.getHistory();
                    // The key records whether any history exists, as HotQueryFragment writes it.
                    boolean isEmpty = history == null || history.isEmpty();
                    Context context = HotQueryWebFragment.this.getContext();
                    if (context == null) {
                        Intrinsics.throwNpe();
                    }
                    SharedPreferences.Editor editor = context.getSharedPreferences("com.alvatix.mixed_list", Context.MODE_PRIVATE).edit();
                    // The stored value is the inverse of isEmpty: true once at least one entry
                    // exists.
                    editor.putBoolean("KEY_SEARCH_HISTORY_DATA", !isEmpty);
                    SharePrefSubmitor.submit(editor);
                }
            };
            // The manager holds the listener, which refers to this fragment, until removeListener
            // runs in onDestroyView.
            SearchHistoryManager.getInstance().addListener(this.historyListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When history is hidden, no listener was created and the field is still null when it is
        // passed here.
        SearchHistoryManager.getInstance().removeListener(this.historyListener);
        clearCache();
    }

    @Override
    protected String buildInitialUrl(Bundle arguments) {
        // The speed-dial and music-chart flags are read each time the URL is built, unlike
        // showHistory.
        PhoenixApplication application = PhoenixApplication.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(application, "PhoenixApplication.getInstance()");
        boolean showSpeedDial = !application.shouldHideSpeedDial();
        boolean showMusicChart = !HotQueriesActivity.shouldHideMusicChart();
        // Example: history shown, speed dial hidden and music chart shown give
        // "showHistory=true&showSpeedDial=false&showMusicChart=true". buildUrl encodes each name
        // and value and appends the result to the configured hot-query URL.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("showHistory=");
        stringBuilder.append(this.showHistory).append("&");
        stringBuilder.append("showSpeedDial=");
        stringBuilder.append(showSpeedDial).append("&");
        stringBuilder.append("showMusicChart=");
        stringBuilder.append(showMusicChart);
        return BaseMoWebFragment.companion.buildUrl(Config.getHotQueryWebUrl(), stringBuilder.toString());
    }

    /**
     * The base onDestroyView reaches this override, so this class's own map is the one emptied.
     */
    @Override
    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }
}
