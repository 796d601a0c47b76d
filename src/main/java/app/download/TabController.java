/*
 * Declares what a tab manager offers: opening a URL from an intent, adding, closing and selecting
 * tabs, indexed access, the speed dial and incognito mode.
 */
package app.download;

import android.content.Intent;

/**
 * Opens, closes and selects browser tabs.
 */
public interface TabController {
  Tab getCurrentTab();

  void openFromIntent(String url, Intent intent);

  Tab addTabAndOpen(String url, Intent intent);

  Tab closeTab(Tab tab, boolean backToApp);

  Tab selectTab(Tab tab);

  void notifyTabRemoved(Tab tab);

  int getTabCount();

  Tab getTab(int index);

  void openSpeedDial();

  void setIncognitoMode(boolean incognitoMode);
}
