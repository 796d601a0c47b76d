package app.download;

import android.support.v7.widget.RecyclerView;

/**
 * The tab switcher screen, told by TabManager when its list changes.
 */
public interface TabListView {
  void onBack();

  void onNoTabs();

  RecyclerView.Adapter<?> getAdapter();

  RecyclerView getRecyclerView();
}
