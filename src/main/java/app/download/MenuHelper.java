package app.download;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.search.SearchConst;
import com.alvatix.premium.webview.tab.WebTabsActivity;
import com.mobiu.downloader.R;

/**
 * The browser's options menu: search, the tab switcher (with the open tab count) and a new
 * incognito tab.
 */
public final class MenuHelper {
  private MenuHelper() {}

  public static void initMenu(Menu menu, boolean incognito) {
    if (menu.findItem(R.id.menu_web_tabs) == null) {
      menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, com.wandoujia.rpc.R.string.p4_search_default_title)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      menu.add(Menu.NONE, R.id.menu_web_tabs, Menu.NONE, R.string.browser_tabs);
      menu.add(Menu.NONE, R.id.menu_new_incognito_tab, Menu.NONE,
          com.wandoujia.rpc.R.string.new_incognito_tab);
    }
    menu.findItem(R.id.menu_new_incognito_tab).setVisible(!incognito);
  }

  public static void updateMenu(final Context context, Menu menu, boolean incognito) {
    MenuItem tabs = menu.findItem(R.id.menu_web_tabs);
    if (tabs == null) {
      return;
    }
    tabs.setTitle(context.getString(R.string.browser_tabs_count,
        TabManager.INSTANCE.getTabCount()));
    tabs.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        WebTabsActivity.Companion.start(context instanceof Activity ? (Activity) context : null);
        return true;
      }
    });
    final boolean incognitoSearch = incognito;
    menu.findItem(R.id.menu_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        NavigationManager.openSearch(context, SearchConst.SearchType.VIDEO, null, false, incognitoSearch);
        return true;
      }
    });
    menu.findItem(R.id.menu_new_incognito_tab).setOnMenuItemClickListener(
        new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            TabManager.INSTANCE.openIncognitoTab();
            return true;
          }
        });
    menu.findItem(R.id.menu_new_incognito_tab).setVisible(!incognito);
  }
}
