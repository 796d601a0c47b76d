/*
 * Keeps the search history as one JSON array string in private preferences. The single instance
 * serialises reads and writes on its own monitor. addHistory and clearHistory call notifyChanged
 * after leaving that monitor, so listeners run without holding the lock.
 */
package com.alvatix.premium.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvatix.premium.app.PhoenixApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The queries the user searched, newest first, each once, kept in preferences. Listeners hear of
 * every change.
 */
public class SearchHistoryManager {
    private static final String PREFS = "search_history";
    private static final String KEY = "queries";
    private static SearchHistoryManager instance;

    /**
     * Copy-on-write lets a listener add or remove listeners while notifyChanged is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<HistoryChangeListener> listeners = new CopyOnWriteArrayList<HistoryChangeListener>();

    public interface HistoryChangeListener {
        void onHistoryChanged();
    }

    private SharedPreferences prefs() {
        return PhoenixApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }
        return instance;
    }

    public synchronized List<String> getHistory() {
        List<String> history = new ArrayList<String>();
        try {
            // A missing key parses as "[]", which gives an empty list.
            JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Stored text that is not valid JSON is removed, and the queries read before the error
            // are still returned.
            prefs().edit().remove(KEY).apply();
        }
        return history;
    }

    public void addHistory(String query) {
        synchronized (this) {
            // Removing the query before putting it first keeps each query once. For example, [b,
            // a, c] plus "a" becomes [b, c], then [a, b, c]. The list has no size limit.
            List<String> history = getHistory();
            history.remove(query);
            history.add(0, query);
            save(history);
        }
        notifyChanged();
    }

    public void clearHistory() {
        synchronized (this) {
            save(new ArrayList<String>());
        }
        notifyChanged();
    }

    public void addListener(HistoryChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(HistoryChangeListener listener) {
        listeners.remove(listener);
    }

    private void save(List<String> history) {
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getHistory already sees the change.
        prefs().edit().putString(KEY, new JSONArray(history).toString()).apply();
    }

    private void notifyChanged() {
        for (HistoryChangeListener listener : listeners) {
            listener.onHistoryChanged();
        }
    }
}
