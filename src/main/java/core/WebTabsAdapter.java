/*
 * Shows the open tabs of the TabManager singleton as cells. The adapter keeps no list of its own:
 * the count and each bind read the manager directly, so they follow its current state. The current
 * tab's cell is marked as selected. A tap on a cell selects its tab and finishes the switcher
 * activity; the close button tells the manager the tab is being removed and then closes it.
 */
package core;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.premium.webview.tab.WebTabsActivity;
import com.mobiu.downloader.R;

import app.download.TabManager;
import app.download.WebTab;

/**
 * The tab switcher's cells: title and incognito mark of each open tab; a tap selects the tab and
 * returns to its page, the cross closes it.
 */
public class WebTabsAdapter extends RecyclerView.Adapter<WebTabsAdapter.TabHolder> {
  private final WebTabsActivity activity;

  public WebTabsAdapter(WebTabsActivity activity) {
    this.activity = activity;
  }

  @Override
  public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new TabHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_web_tab, parent, false));
  }

  @Override
  public void onBindViewHolder(TabHolder holder, int position) {
    // The tab is captured when the cell is bound, so both listeners act on this tab even if the
    // positions shift later.
    final WebTab tab = TabManager.INSTANCE.getAllTab().get(position);
    holder.title.setText(tab.getTitle());
    holder.incognito.setVisibility(tab.isIncognito() ? View.VISIBLE : View.GONE);
    // Only the cell whose position equals the manager's current index is selected.
    holder.itemView.setSelected(position == TabManager.INSTANCE.getCurrentTabIndex());
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TabManager.INSTANCE.selectTab(tab);
        // Finishing the switcher returns the user to the tab that was just selected.
        ActivityCompat.finishAfterTransition(activity);
      }
    });
    holder.close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The removal notice is sent before the close, and the close is called with false.
        TabManager.INSTANCE.notifyTabRemoved(tab);
        TabManager.INSTANCE.closeTab(tab, false);
      }
    });
  }

  @Override
  public int getItemCount() {
    return TabManager.INSTANCE.getTabCount();
  }

  static class TabHolder extends RecyclerView.ViewHolder {
    final TextView title;
    final TextView incognito;
    final View close;

    TabHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.tab_title);
      incognito = (TextView) itemView.findViewById(R.id.tab_incognito);
      close = itemView.findViewById(R.id.tab_close);
    }
  }
}
