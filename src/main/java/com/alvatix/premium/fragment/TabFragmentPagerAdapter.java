/*
 * Pages fragments for a pager, creating each one on demand with createFragment and keeping
 * SavedState for positions whose fragments were destroyed, so a recreated fragment starts from
 * that state. instantiateItem and destroyItem queue adds and removes on one lazily begun
 * transaction. finishUpdate commits that transaction allowing state loss and then executes it at
 * once. saveState and restoreState persist both the saved states and the live fragments under keys
 * derived from their positions.
 */
package com.alvatix.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementation of {@link AbstractPagerAdapter} that creates fragments on demand
 * and keeps the saved state of the fragments it destroys.
 */

public class TabFragmentPagerAdapter extends AbstractPagerAdapter {

  private static final String TAG = "TabFragmentPagerAdapter";

  /**
   * Shared by instantiateFragment and destroyItem within one update; null outside an update.
   */
  private FragmentTransaction transaction = null;

  /**
   * Live fragments by position; getItem returns null for positions not currently instantiated.
   */
  private SparseArray<Fragment> fragments = new SparseArray<>();
  private SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();

  public TabFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
    super(context, fragmentManager);
  }

  /**
   * Nothing to do here; the transaction is begun lazily when the first add or remove needs it.
   */
  @Override
  public void startUpdate(ViewGroup container) {
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  public Fragment instantiateFragment(ViewGroup container, int position) {
    // An already live fragment is returned without a new add, so repeated calls for a position add
    // it only once.
    Fragment fragment = fragments.get(position);
    if (fragment != null) {
      return fragment;
    }

    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }

    fragment = createFragment(position);
    Fragment.SavedState fss = savedStates.get(position);
    if (fss != null) {
      fragment.setInitialSavedState(fss);
    }

    // New fragments start with the menu and the user-visible hint turned off.
    fragment.setMenuVisibility(false);
    fragment.setUserVisibleHint(false);

    fragments.put(position, fragment);
    transaction.add(container.getId(), fragment);

    return fragment;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    return instantiateFragment(container, position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    final Fragment fragment = (Fragment) object;

    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }

    // State is saved before the remove is queued, while the fragment is still attached to the
    // manager.
    savedStates.put(position, fragmentManager.saveFragmentInstanceState(fragment));
    fragments.remove(position);
    transaction.remove(fragment);
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    if (transaction != null) {
      // executePendingTransactions runs the adds right away, so the fragments' views exist when
      // isViewFromObject compares them.
      transaction.commitAllowingStateLoss();
      transaction = null;
      fragmentManager.executePendingTransactions();
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment) object).getView() == view;
  }

  @Override
  public Parcelable saveState() {
    Bundle state = null;
    // Returns null when there is neither saved state nor an added fragment. Example: live
    // fragments at 0 and 2 plus saved state for 5 give the keys state, f0 and f2.
    if (savedStates.size() > 0) {
      state = new Bundle();
      state.putSparseParcelableArray("state", savedStates);
    }
    for (int i = 0; i < fragments.size(); i++) {
      final Fragment f = fragments.get(fragments.keyAt(i));
      if (f != null && f.isAdded()) {
        if (state == null) {
          state = new Bundle();
        }
        String key = "f" + fragments.keyAt(i);
        fragmentManager.putFragment(state, key, f);
      }
    }
    return state;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    if (state != null) {
      Bundle bundle = (Bundle) state;
      bundle.setClassLoader(loader);
      SparseArray<Fragment.SavedState> fss = bundle.getSparseParcelableArray("state");
      savedStates.clear();
      fragments.clear();
      if (fss != null) {
        // The restored array replaces the cleared one rather than being merged into it.
        savedStates = fss;
      }
      Iterable<String> keys = bundle.keySet();
      for (String key : keys) {
        if (key.startsWith("f")) {
          // Keys starting with f carry the position after the prefix, so f2 restores position 2;
          // the state key starts with s and is skipped.
          int index = Integer.parseInt(key.substring(1));
          Fragment f = fragmentManager.getFragment(bundle, key);
          if (f != null) {
            f.setMenuVisibility(false);
            fragments.put(index, f);
          }
        }
      }
    }
  }
}
