/*
 * Builds and wires the browser's options menu. initMenu adds every item once and sets whether the
 * incognito item shows. updateMenu then refreshes the tab count in the tabs title and attaches
 * click listeners that open the other screens. updateMenu expects initMenu to have run on the same
 * menu, because it looks items up by id and uses them without null checks.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.premium.mything.MyThingItem;
import com.alvatix.premium.search.SearchConst;
import com.alvatix.premium.webview.tab.WebTabsActivity;
import com.mobiu.downloader.R;

/**
 * The browser's options menu: search, the tab switcher (with the open tab count), a new
 * incognito tab, and the ways to the app's other screens (My files, Settings, History, Loved
 * videos, Following, WhatsApp statuses, Movie search).
 */
public final class MenuHelper {
  private MenuHelper() {}

  public static void initMenu(Menu menu, boolean incognito) {
    // The tabs item stands for the whole set: if it is already present, the items were added
    // before, and adding them again would duplicate every entry.
    if (menu.findItem(R.id.menu_web_tabs) == null) {
      // Search is the only item that may appear as an action button; all the others stay in the
      // overflow list.
      menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, com.wandoujia.rpc.R.string.p4_search_default_title)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      menu.add(Menu.NONE, R.id.menu_web_tabs, Menu.NONE, R.string.browser_tabs);
      menu.add(Menu.NONE, R.id.menu_new_incognito_tab, Menu.NONE,
          com.wandoujia.rpc.R.string.new_incognito_tab);
      menu.add(Menu.NONE, R.id.menu_my_things, Menu.NONE, R.string.menu_my_files);
      menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.setting_label);
      menu.add(Menu.NONE, R.id.menu_history, Menu.NONE, R.string.history);
      menu.add(Menu.NONE, R.id.menu_loved_videos, Menu.NONE, R.string.loved_videos);
      menu.add(Menu.NONE, R.id.menu_following, Menu.NONE, R.string.following);
      menu.add(Menu.NONE, R.id.menu_whatsapp_statuses, Menu.NONE, R.string.whatsapp_statuses);
      menu.add(Menu.NONE, R.id.menu_movie_search, Menu.NONE, R.string.movie_search);
    }
    // This runs on every call, even when the items already exist, so the incognito item follows
    // the current mode. For example, it is hidden while incognito is true.
    menu.findItem(R.id.menu_new_incognito_tab).setVisible(!incognito);
  }

  /**
   * Only the tabs item is checked. If it exists, every other item is assumed to exist too, which
   * holds when initMenu built this menu. Each listener returns true to mark the click as handled.
   */
  public static void updateMenu(final Context context, Menu menu, boolean incognito) {
    MenuItem tabs = menu.findItem(R.id.menu_web_tabs);
    if (tabs == null) {
      return;
    }
    // The title is rebuilt on each call, so the tab count is read when the menu is refreshed, not
    // when it was created.
    tabs.setTitle(context.getString(R.string.browser_tabs_count,
        TabManager.INSTANCE.getTabCount()));
    tabs.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // When the context is not an Activity, the tab switcher is started with null.
        WebTabsActivity.Companion.start(context instanceof Activity ? (Activity) context : null);
        return true;
      }
    });
    // Captured by both the search and the movie search listeners, so both search in the mode
    // passed to this call.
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
    // Repeats the visibility rule from initMenu, so calling only updateMenu after a mode change
    // still hides or shows the item.
    menu.findItem(R.id.menu_new_incognito_tab).setVisible(!incognito);
    menu.findItem(R.id.menu_my_things).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        NavigationManager.openMyThing(context, MyThingItem.DOWNLOAD);
        return true;
      }
    });
    menu.findItem(R.id.menu_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        NavigationManager.openSettings(context);
        return true;
      }
    });
    menu.findItem(R.id.menu_history).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // The history and statuses items both go through openList with their own list path and
        // title.
        openList(context, "/list/self/history", R.string.history);
        return true;
      }
    });
    menu.findItem(R.id.menu_loved_videos).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        NavigationManager.openVideoList(context);
        return true;
      }
    });
    menu.findItem(R.id.menu_following).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Builds the following list intent and starts it through the same guarded start call that
        // openList uses.
        NavigationManager.safeStartActivity(context, NavigationManager.createFollowingListIntent(context));
        return true;
      }
    });
    menu.findItem(R.id.menu_whatsapp_statuses).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        openList(context, "/list/whatsapp/status", R.string.whatsapp_statuses);
        return true;
      }
    });
    menu.findItem(R.id.menu_movie_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Same call as the search item, but with the movie search type.
        NavigationManager.openSearch(context, SearchConst.SearchType.MOVIE, null, false, incognitoSearch);
        return true;
      }
    });
  }

  /** Opens the list page at path on the app's server, as NavigationManager.openVideoList does. */
  private static void openList(Context context, String path, int title) {
    // Opens a list screen for the given path with a view action. The title string is resolved here
    // from its resource id, and refresh asks the screen to reload its content.
    Intent intent = new Intent(context, CommonMixedListActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("http://www.portal.example" + path));
    intent.putExtra("title", context.getString(title));
    intent.putExtra("refresh", true);
    NavigationManager.safeStartActivity(context, intent);
  }
}
