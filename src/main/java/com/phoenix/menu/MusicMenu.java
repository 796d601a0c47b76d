/*
 * Adds a music player entry to an activity's options menu; choosing it opens the player through
 * NavigationManager for that activity.
 */
package com.phoenix.menu;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.alvatix.premium.NavigationManager;
import com.wandoujia.rpc.R;

/**
 * The action bar entry that opens the music player.
 */
public final class MusicMenu {

    public static void addTo(final Activity activity, Menu menu) {
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, 0, R.string.music_player);
        // With SHOW_AS_ACTION_NEVER the entry stays in the overflow list and is never shown as an
        // action bar icon.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                NavigationManager.openMusicPlayer(activity);
                // Returning true marks the click as handled, so the menu does not pass it on to
                // the activity's onOptionsItemSelected.
                return true;
            }
        });
    }
}
