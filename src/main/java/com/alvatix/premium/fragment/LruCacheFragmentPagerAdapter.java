package com.alvatix.premium.fragment;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pager adapter that caches created fragments as soft references in an LRU cache. Cached fragments
 * are attached again; pages that leave the pager are detached, or removed once out of the cache.
 */
public class LruCacheFragmentPagerAdapter extends AbstractPagerAdapter {
    private FragmentTransaction currentTransaction;
    private LruCache<Integer, SoftReference<Fragment>> fragmentCache =
            new LruCache<Integer, SoftReference<Fragment>>(4) {
                @Override
                protected void entryRemoved(boolean evicted, Integer key,
                        SoftReference<Fragment> oldValue, SoftReference<Fragment> newValue) {
                    // Fragments dropped from the cache are also removed from the fragment manager,
                    // unless the pager still shows them; destroyItem removes those later.
                    Fragment removed = oldValue == null ? null : oldValue.get();
                    if (removed != null && !pagerItems.contains(removed) && currentTransaction != null) {
                        currentTransaction.remove(removed);
                    }
                }
            };
    // Copy of the cache contents, used to look up fragments without touching LRU order.
    private Map<Integer, SoftReference<Fragment>> fragmentSnapshot;
    // Fragments that the pager holds now: instantiated and not yet destroyed.
    private final Set<Fragment> pagerItems = new HashSet<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateFragment(container, position);
    }

    @Override
    public Fragment getExistingFragment(int position) {
        if (this.fragmentSnapshot == null) {
            return null;
        }
        SoftReference<Fragment> ref = this.fragmentSnapshot.get(position);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    public Fragment instantiateFragment(ViewGroup container, int position) {
        // One transaction batches all adds, attaches and detaches of an update pass. finishUpdate
        // commits it.
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        // get() also marks this position as most recently used. The soft reference may have been
        // cleared by GC, and then a new fragment is created.
        SoftReference<Fragment> cache = fragmentCache.get(position);
        Fragment fragment = cache == null ? null : cache.get();
        if (fragment != null) {
            this.currentTransaction.attach(fragment);
        } else {
            fragment = createFragment(position);
            // New fragments start with the menu and the user-visible hint off.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            fragmentCache.put(position, new SoftReference<>(fragment));
            // Taken after every put, so the snapshot includes the new entry and drops anything put
            // evicted.
            this.fragmentSnapshot = fragmentCache.snapshot();
            this.currentTransaction.add(container.getId(), fragment);
        }
        pagerItems.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        pagerItems.remove(object);
        // Detach keeps a cached fragment in the manager and destroys only its view; one that left
        // the cache is removed.
        if (getExistingFragment(position) == object) {
            this.currentTransaction.detach((Fragment) object);
        } else {
            this.currentTransaction.remove((Fragment) object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Allows commits after state has been saved. executePendingTransactions then runs them
            // at once instead of later.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    protected LruCacheFragmentPagerAdapter() {
        super(null, null);
    }
}
