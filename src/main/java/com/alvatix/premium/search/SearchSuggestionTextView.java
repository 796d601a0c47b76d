/*
 * An auto-complete search field whose adapter holds the search history. Threshold 0, an
 * enoughToFilter that always returns true and a focus listener that opens the drop-down together
 * show the history before anything is typed. Each text change asks the suggestion listener for
 * suggestions, and the keyboard's editor action submits the whole text to the search listener.
 * resetSuggestions reloads the history and sets a new adapter, and isHistoryItem checks adapter
 * items against that same list.
 */
package com.alvatix.premium.search;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvatix.premium.manager.SearchHistoryManager;

import java.util.List;

/**
 * The search field: its drop-down offers the search history, the keyboard's search key submits.
 */
public class SearchSuggestionTextView extends AppCompatAutoCompleteTextView {
    private SearchSubmitListener searchListener;
    private SuggestionRequestListener suggestionListener;
    /**
     * The list that resetSuggestions loaded last; isHistoryItem checks against it.
     */
    private List<String> history;

    public interface SearchSubmitListener {
        void onSubmit(String query);
    }

    public interface SuggestionRequestListener {
        void onRequestSuggestion(String query);
    }

    public SearchSuggestionTextView(Context context) {
        this(context, null);
    }

    public SearchSuggestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Together with the enoughToFilter override, an empty field still filters and shows the
        // history.
        setThreshold(0);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setSingleLine(true);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With no listener this returns false, so the default editor action handling runs.
                if (searchListener == null) {
                    return false;
                }
                // Any editor action submits, not only IME_ACTION_SEARCH, and the submitted text
                // may be empty.
                searchListener.onSubmit(getText().toString());
                return true;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // enoughToFilter always returns true here, so every edit is reported, including
                // one that empties the field.
                if (suggestionListener != null && enoughToFilter()) {
                    suggestionListener.onRequestSuggestion(s.toString());
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The window token check keeps showDropDown from running before the view is
                // attached to a window.
                if (hasFocus && getWindowToken() != null) {
                    showDropDown();
                }
            }
        });
        // Runs in the constructor, so the history is loaded before the field first gets focus.
        resetSuggestions();
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /** Offers the current search history again. */
    public void resetSuggestions() {
        history = SearchHistoryManager.getInstance().getHistory();
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, history));
    }

    public boolean isHistoryItem(int position) {
        // The position indexes the adapter, which may be filtered; the item is fetched there and
        // then looked up in the history.
        return history.contains(getAdapter().getItem(position));
    }

    /** Shows the query without opening the drop-down. */
    public void setQueryText(String query) {
        // false turns filtering off for this change, so the drop-down stays closed.
        setText(query, false);
        // Moves the cursor to the end of the new text.
        setSelection(getText().length());
    }

    public void setOnSearchListener(SearchSubmitListener listener) {
        searchListener = listener;
    }

    public void setRequestSuggestionListener(SuggestionRequestListener listener) {
        suggestionListener = listener;
    }
}
