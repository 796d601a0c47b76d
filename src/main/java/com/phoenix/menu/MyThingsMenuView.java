/*
 * Adds a "My files" item to a screen's menu; choosing it navigates to the DOWNLOAD entry of My
 * things.
 */
package com.phoenix.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.mything.MyThingItem;
import com.mobiu.downloader.R;

/**
 * The "My files" item of a screen's menu: it opens the downloads in My files.
 */
public final class MyThingsMenuView {

    private MyThingsMenuView() {
    }

    /**
     * showAsAction picks ALWAYS, an icon in the bar, or NEVER, a line in the overflow. The item is
     * returned so the caller can adjust it further; its id, menu_my_things, lets findItem locate
     * it later.
     */
    public static MenuItem addToMenu(final Activity activity, Menu menu, boolean showAsAction) {
        MenuItem item = menu.add(Menu.NONE, R.id.menu_my_things, Menu.NONE, R.string.menu_my_files);
        item.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                NavigationManager.navigateToMyThing(activity, MyThingItem.DOWNLOAD);
                // Consuming the click keeps the activity's own item handler from running for this
                // item as well.
                return true;
            }
        });
        return item;
    }
}
