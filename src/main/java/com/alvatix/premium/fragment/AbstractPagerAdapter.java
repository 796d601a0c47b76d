package com.alvatix.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of fragment pages: each page is a fragment class with its arguments and title, made
 * when the pager first needs it. Subclasses decide how made fragments are kept.
 */
public abstract class AbstractPagerAdapter extends PagerAdapter {
    protected final Context context;
    protected final FragmentManager fragmentManager;
    private final List<Page> pages = new ArrayList<>();

    public AbstractPagerAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void setPages(List<Page> newPages) {
        pages.clear();
        pages.addAll(newPages);
        notifyDataSetChanged();
    }

    protected Fragment createFragment(int position) {
        Page page = pages.get(position);
        return Fragment.instantiate(context, page.fragmentClass.getName(), page.args);
    }

    /** The fragment shown at position, if it was made and is kept; else null. */
    public Fragment getExistingFragment(int position) {
        return null;
    }

    public Fragment getItem(int position) {
        return getExistingFragment(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    /** One page: its fragment class, arguments and title. */
    public static class Page {
        final Class<? extends Fragment> fragmentClass;
        final Bundle args;
        final CharSequence title;

        public Page(Class<? extends Fragment> fragmentClass, Bundle args, CharSequence title) {
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.title = title;
        }
    }
}
