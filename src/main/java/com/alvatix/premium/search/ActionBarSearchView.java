/*
 * An abstract search bar that inflates a layout chosen by the subclass and wires a suggestion text
 * field, a clear button and a search button together. Keyboard submit, the search button and
 * suggestion taps all end in performSearch. performSearch checks the network, then passes the
 * non-blank text, or else the configured default query, to the SearchListener along with a
 * SearchFrom tag. The clear button is visible only while there is text. Pressing it empties the
 * field, or calls the CloseListener when the field is already empty. The subclass's layout must
 * contain the ids that initViews looks up.
 */
package com.alvatix.premium.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mobiu.downloader.R;
import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.InputMethodUtil;
import com.wandoujia.base.utils.NetworkUtil;

public abstract class ActionBarSearchView extends FrameLayout
{
    /**
     * Called when the clear button is pressed while the field is already empty.
     */
    public static interface CloseListener
    {

        public abstract void onClose();
    }

    /**
     * The source can be null, because setQuery searches with no source.
     */
    public static interface SearchListener
    {

        public abstract void onSearch(String s, SearchConst.SearchFrom searchfrom);
    }


    /**
     * Assigned in initViews only after the text watcher that reads it is registered. Between those
     * two steps only the hint changes, which does not fire the watcher.
     */
    protected View clearButton;
    private final android.view.View.OnClickListener clearClickListener = new android.view.View.OnClickListener() {

        public void onClick(View view)
        {
            // With text present, the button acts as "clear": it empties the field, refocuses it,
            // resets suggestions and reopens the keyboard, but does not close the bar.
            if(!TextUtils.isEmpty(searchTextView.getText().toString()))
            {
                searchTextView.setText("");
                searchTextView.requestFocus();
                searchTextView.resetSuggestions();
                InputMethodUtil.showInputMethod(searchTextView);
                return;
            }
            if(closeListener != null)
                closeListener.onClose();
        }
    };
    private CloseListener closeListener;
    protected SearchSuggestionTextView searchTextView;
    private SearchListener searchListener;
    private View searchAreaView;

    public ActionBarSearchView(Context context)
    {
        super(context);
        // Inflation must come before initViews, whose findViewById calls need the layout's
        // children. getLayoutId runs here, from the superclass constructor, before the subclass's
        // own field initializers have run.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initViews();
    }

    public ActionBarSearchView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initViews();
    }

    public ActionBarSearchView(Context context, AttributeSet attributeset, int defStyleAttr)
    {
        super(context, attributeset, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initViews();
    }

    /**
     * Prepends one space and covers it with the icon as an ImageSpan. The icon is square, sized
     * 1.2 times the text size, so a 40px text size gives a 48x48 icon. searchTextView must already
     * be assigned.
     */
    private CharSequence buildHintSpan(CharSequence charsequence)
    {
        SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(" ");
        spannablestringbuilder.append(charsequence);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.zr);
        int iconSize = (int)(searchTextView.getTextSize() * 1.2F);
        drawable.setBounds(0, 0, iconSize, iconSize);
        spannablestringbuilder.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannablestringbuilder;
    }

    protected abstract int getLayoutId();

    public SearchSuggestionTextView getSearchTextView()
    {
        return searchTextView;
    }

    public View getSearchAreaView()
    {
        return searchAreaView;
    }

    protected void initViews()
    {
        searchTextView = (SearchSuggestionTextView)findViewById(R.id.iv);
        searchAreaView = findViewById(R.id.iu);
        searchTextView.setOnSearchListener(new SearchSuggestionTextView.SearchSubmitListener() {

            public void onSubmit(String s)
            {
                searchManually();
            }
        });
        searchTextView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView adapterview, View view, int position, long id)
            {
                ProductionEnv.debugLog("SearchView onItemClick", (new StringBuilder()).append("position=").append(position).append(", text=").append(searchTextView.getAdapter().getItem(position)).toString());
                SearchConst.SearchFrom searchfrom = SearchConst.SearchFrom.SUGGESTION;
                // Rows that the text view reports as history are tagged HISTORY_SUGGESTION; all
                // other rows are tagged SUGGESTION.
                if(searchTextView.isHistoryItem(position))
                    searchfrom = SearchConst.SearchFrom.HISTORY_SUGGESTION;
                performSearch(searchfrom);
            }
        });
        searchTextView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable)
            {
                if(TextUtils.isEmpty(editable))
                {
                    clearButton.setVisibility(View.GONE);
                    return;
                } else
                {
                    clearButton.setVisibility(View.VISIBLE);
                    return;
                }
            }

            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }

            public void onTextChanged(CharSequence charsequence, int i, int j, int k)
            {
            }
        });
        searchTextView.setHint(buildHintSpan(getContext().getString(com.wandoujia.rpc.R.string.hint_address)));
        clearButton = findViewById(R.id.iw);
        clearButton.setOnClickListener(clearClickListener);
        ((ImageButton)findViewById(com.wandoujia.rpc.R.id.search_button)).setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                searchManually();
            }
        });
        // Hidden at start because the field starts empty, and no text change has fired yet to set
        // it.
        clearButton.setVisibility(View.GONE);
    }

    private void performSearch(SearchConst.SearchFrom searchfrom)
    {
        // The offline check comes before any text checks, so offline only the toast appears and
        // nothing is searched.
        if(!NetworkUtil.isNetworkConnected(getContext()))
        {
            Toast.makeText(getContext(), com.wandoujia.rpc.R.string.no_network_tips2, Toast.LENGTH_SHORT).show();
            return;
        }
        CharSequence text = searchTextView.getText();
        // Text made only of whitespace counts as empty, but non-blank text is passed on untrimmed.
        // Non-blank text with no listener falls through to the default-query path below.
        if(text != null && !TextUtils.isEmpty(text.toString().trim()) && searchListener != null)
        {
            searchListener.onSearch(text.toString(), searchfrom);
            return;
        }
        // Blank text and no default query give a "no input" toast instead of a search.
        if(TextUtils.isEmpty(Config.getDefaultSearchQuery()))
        {
            Toast.makeText(getContext(), com.wandoujia.rpc.R.string.app_search_no_input, Toast.LENGTH_SHORT).show();
            return;
        }
        // The default query is searched, not the hint with its icon placeholder. Without a
        // listener nothing is searched.
        if(searchListener != null)
            searchListener.onSearch(Config.getDefaultSearchQuery(), searchfrom);
    }

    public void searchManually()
    {
        performSearch(SearchConst.SearchFrom.MANUAL);
    }

    /**
     * Replaces the hint text and keeps the icon prefix.
     */
    public void setHitText(String s)
    {
        searchTextView.setHint(buildHintSpan(s));
    }

    public void setOnCloseListener(CloseListener closelistener)
    {
        closeListener = closelistener;
    }

    public void setOnSearchListener(SearchListener searchlistener)
    {
        searchListener = searchlistener;
    }

    /**
     * Puts the text in the field and searches at once with a null source, so SearchListener
     * implementations must accept a null SearchFrom.
     */
    public void setQuery(String s)
    {
        searchTextView.setQueryText(s);
        performSearch(null);
    }

    public void setRequestSuggestionListener(SearchSuggestionTextView.SuggestionRequestListener suggestionrequestlistener)
    {
        searchTextView.setRequestSuggestionListener(suggestionrequestlistener);
    }
}
