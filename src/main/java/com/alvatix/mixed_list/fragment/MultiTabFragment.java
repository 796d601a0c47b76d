/*
 * Builds a tab strip over a pager in code. The tabs come from the repeated "tab" query values of
 * the fragment's url, and each page is a NetworkMixedListFragment for one tab URL. setUrl must
 * come before onCreateView, which reads the url once. setPagingEnabled and getTabHost only work
 * after onCreateView has created the pager and the host.
 */
package com.alvatix.mixed_list.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Tabs of lists: one tab per "tab" query value of its URL (a list URL, titled by its own "title"
 * value), each showing that list.
 */
public class MultiTabFragment extends Fragment {
    private String url;
    private PagingViewPager pager;
    private TabHost tabHost;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(context);
        pager = new PagingViewPager(context);
        // FragmentPagerAdapter names the child fragments it keeps after the pager's id, so the
        // pager needs a real id.
        pager.setId(View.generateViewId());
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the pager fill whatever height the tab strip leaves.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Values come back decoded. With url "p?tab=/list/a%3Ftitle%3DNews&tab=/list/b" there are
        // two tabs: "/list/a?title=News" and "/list/b". A null url gives no tabs.
        final List<String> tabUrls = Uri.parse(url == null ? "" : url).getQueryParameters("tab");
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only for a position that has no fragment yet. The page
                // title goes in as the list's title argument.
                return new NetworkMixedListFragment().withUrl(tabUrls.get(position))
                        .withTitle(String.valueOf(getPageTitle(position)));
            }

            @Override
            public int getCount() {
                return tabUrls.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Uri tab = Uri.parse(tabUrls.get(position));
                String title = tab.getQueryParameter("title");
                // In the example, tab 0 is titled "News" and tab 1, which has no title, falls back
                // to "b".
                return title != null ? title : tab.getLastPathSegment();
            }
        });
        tabs.setupWithViewPager(pager);
        tabHost = new TabHost(tabs);
        return root;
    }

    public void setPagingEnabled(boolean enabled) {
        // Throws if called before onCreateView, because pager is still null then.
        pager.pagingEnabled = enabled;
    }

    public TabHost getTabHost() {
        return tabHost;
    }

    /** The tab strip. */
    public static class TabHost {
        private final TabLayout tabs;

        TabHost(TabLayout tabs) {
            this.tabs = tabs;
        }

        public void setAllTabEnabled(boolean enabled) {
            // Relies on the first child of the TabLayout holding one view per tab. Disabling those
            // views stops taps from switching tabs.
            ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
            for (int i = 0; i < strip.getChildCount(); i++) {
                strip.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    static class PagingViewPager extends ViewPager {
        boolean pagingEnabled = true;

        PagingViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While paging is disabled, both touch methods return false, so swipes never change
            // the page. setCurrentItem still works.
            return pagingEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return pagingEnabled && super.onTouchEvent(event);
        }
    }
}
