/*
 * An abstract, display-only counterpart of the search bar: it inflates a subclass layout and shows
 * a plain TextView with an icon-prefixed hint. It has no listeners, and setQuery only sets the
 * text and shows a toast when offline.
 */
package com.alvatix.premium.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobiu.downloader.R;
import com.wandoujia.base.utils.NetworkUtil;

public abstract class ActionBarTextView extends FrameLayout
{

    protected TextView searchTextView;

    public ActionBarTextView(Context context, AttributeSet attributeset, int defStyleAttr)
    {
        super(context, attributeset, defStyleAttr);
        // Inflation must come before initViews, which looks up R.id.iv in the inflated layout.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initViews();
    }

    public ActionBarTextView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initViews();
    }

    public ActionBarTextView(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initViews();
    }

    /**
     * Covers a leading space with the icon, sized 1.2 times the text size; for example, 40px text
     * gives a 48x48 icon.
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

    /**
     * The source argument is not used. The method only shows a toast when offline and never blocks
     * anything.
     */
    private void checkNetwork(SearchConst.SearchFrom searchfrom)
    {
        if(!NetworkUtil.isNetworkConnected(getContext()))
            Toast.makeText(getContext(), com.wandoujia.rpc.R.string.no_network_tips2, Toast.LENGTH_SHORT).show();
    }

    protected abstract int getLayoutId();

    public TextView getSearchTextView()
    {
        return searchTextView;
    }

    protected void initViews()
    {
        searchTextView = (TextView)findViewById(R.id.iv);
        // The default hint, with its icon prefix.
        searchTextView.setHint(buildHintSpan(getContext().getString(com.wandoujia.rpc.R.string.hint_address)));
    }

    public void setHitText(String s)
    {
        searchTextView.setHint(buildHintSpan(s));
    }

    /**
     * The text is set whether or not a network is available.
     */
    public void setQuery(String s)
    {
        searchTextView.setText(s);
        checkNetwork(null);
    }
}
