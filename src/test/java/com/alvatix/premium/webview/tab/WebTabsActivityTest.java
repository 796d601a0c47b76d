/*
 * Drives WebTabsActivity, the tab switcher, on top of the browser home. Rows are checked against
 * TabManager.INSTANCE, a process-wide tab list that both activities read and change. setUp resets
 * the tabs, opens the home on a fixed page and then opens the switcher; tearDown takes the
 * switcher and then the home through pause, stop and destroy. list() measures and lays out the
 * recycler at 1080 by 1920 before each use, so row holders exist. chooseMore fires an overflow
 * PopupMenu item through its listener.
 */
package com.alvatix.premium.webview.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.configs.Config;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.download.TabManager;
import app.download.WebTab;

@RunWith(RobolectricTestRunner.class)
public class WebTabsActivityTest {
  /**
   * Kept as fields so tearDown can finish them; one test replaces both with relaunched
   * controllers.
   */
  private ActivityController<YoutubeVideoWebViewActivity> home;
  private ActivityController<WebTabsActivity> tabs;

  @Before
  public void setUp() {
    // The tabs live as long as the process: each test starts from one fresh tab.
    TabManager.INSTANCE.openSpeedDial();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://pages.example/first.html"), app,
            YoutubeVideoWebViewActivity.class)).setup();
    idle();
    // The switcher is opened only after the home's tab has been idled into place.
    tabs = Robolectric.buildActivity(WebTabsActivity.class).setup();
    idle();
  }

  @After
  public void tearDown() {
    tabs.pause().stop().destroy();
    home.pause().stop().destroy();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private RecyclerView list() {
    RecyclerView recycler = (RecyclerView) tabs.get().findViewById(R.id.recycler);
    // Exact specs give the recycler a real size. Without this layout pass,
    // findViewHolderForAdapterPosition returns null for rows never bound.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    recycler.layout(0, 0, 1080, 1920);
    return recycler;
  }

  private String titleAt(int position) {
    // Throws NullPointerException if the position has no laid-out holder.
    View cell = list().findViewHolderForAdapterPosition(position).itemView;
    return ((TextView) cell.findViewById(R.id.tab_title)).getText().toString();
  }

  private void chooseMore(int position) {
    tabs.get().findViewById(R.id.more).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // Calls the menu's listener directly instead of clicking a shown menu. The tests use item 0 to
    // open an incognito tab and item 1 to close all.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(position));
    idle();
  }

  @Test
  public void listsTheOpenTabsWithTheirTitles() {
    RecyclerView recycler = list();
    assertEquals(TabManager.INSTANCE.getTabCount(), recycler.getAdapter().getItemCount());
    int current = TabManager.INSTANCE.getCurrentTabIndex();
    // The current tab's title shows its URL, since no page title has arrived.
    View cell = recycler.findViewHolderForAdapterPosition(current).itemView;
    TextView title = (TextView) cell.findViewById(R.id.tab_title);
    assertEquals("http://pages.example/first.html", title.getText().toString());
  }

  @Test
  public void plusAddsATabAndIncognitoIsMarked() {
    int count = TabManager.INSTANCE.getTabCount();
    // The add button's id comes from another package's R class.
    tabs.get().findViewById(com.wandoujia.rpc.R.id.add).performClick();
    list(); // the new cell is drawn before its page exists
    idle();
    assertEquals(count + 1, TabManager.INSTANCE.getTabCount());
    // The new tab is appended and becomes current, so its index equals the old count: with 1 tab
    // before, the new index is 1.
    assertEquals(count, TabManager.INSTANCE.getCurrentTabIndex());
    // Before any title arrives, the cell shows Config.sitePageUrl.
    assertEquals(Config.sitePageUrl, titleAt(count));
    // the cell is drawn again when the page's title arrives
    final boolean[] redrawn = {false};
    list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        redrawn[0] = true;
      }
    });
    WebView page = ServerRule.findWebView(TabManager.INSTANCE.getCurrentTab().getFragment().getView());
    // Reports a title through the page's WebChromeClient. No idle follows, so onChanged must fire
    // during this call.
    shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Start");
    assertTrue(redrawn[0]);

    chooseMore(0);
    assertEquals(count + 2, TabManager.INSTANCE.getTabCount());
    assertTrue(TabManager.INSTANCE.getCurrentTab().isIncognito());
    // The incognito tab is appended after the plain one, at count + 1.
    View cell = list().findViewHolderForAdapterPosition(count + 1).itemView;
    assertEquals(View.VISIBLE, cell.findViewById(R.id.tab_incognito).getVisibility());
  }

  @Test
  public void plusStopsAtTheTabLimitAndSaysSo() {
    View add = tabs.get().findViewById(com.wandoujia.rpc.R.id.add);
    // Clicks up to the limit; the click after the loop is the one expected to be refused.
    while (TabManager.INSTANCE.getTabCount() < TabManager.MAX_COUNT) {
      add.performClick();
    }
    add.performClick();
    idle();
    assertEquals(TabManager.MAX_COUNT, TabManager.INSTANCE.getTabCount());
    // The toast text is the tip string formatted with MAX_COUNT.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_create_more_tabs,
        TabManager.MAX_COUNT), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void closeAllLeavesOneFreshTab() {
    tabs.get().findViewById(com.wandoujia.rpc.R.id.add).performClick();
    idle();
    // Two tabs are open here. Close all must leave exactly one tab that is not incognito, whose
    // fragment is added and on the start page.
    chooseMore(1);
    assertEquals(1, TabManager.INSTANCE.getTabCount());
    assertFalse(TabManager.INSTANCE.getCurrentTab().isIncognito());
    assertTrue(TabManager.INSTANCE.getCurrentTab().getFragment().isAdded());
    assertEquals(Config.sitePageUrl, TabManager.INSTANCE.getCurrentTab().getFragment().getCurrentUrl());
  }

  @Test
  public void aKeptTabShowsItsPageAgainAfterTheHomeIsRecreated() {
    WebTab first = TabManager.INSTANCE.getCurrentTab();
    tabs.get().findViewById(com.wandoujia.rpc.R.id.add).performClick();
    idle();
    WebTab fresh = TabManager.INSTANCE.getCurrentTab();
    // Selects the first tab again, so fresh stays kept but in the background.
    list().findViewHolderForAdapterPosition(TabManager.INSTANCE.getAllTab().indexOf(first))
        .itemView.performClick();
    idle();
    // a language change relaunches the home
    tabs.pause().stop().destroy();
    home.pause().stop().destroy();
    // The relaunch passes new_tab as false, so the home shows the kept tabs rather than opening
    // another.
    home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class,
        new Intent(Intent.ACTION_MAIN).putExtra("new_tab", false)).setup();
    idle();
    // The first tab's fragment, recreated with the home, must be back on its own page.
    assertEquals("http://pages.example/first.html", first.getFragment().getCurrentUrl());

    tabs = Robolectric.buildActivity(WebTabsActivity.class).setup();
    int index = TabManager.INSTANCE.getAllTab().indexOf(fresh);
    assertEquals(Config.sitePageUrl, titleAt(index));
    list().findViewHolderForAdapterPosition(index).itemView.performClick();
    idle();
    // Selecting fresh must show its fragment and hide first's, and fresh still holds the start
    // page.
    assertFalse(fresh.getFragment().isHidden());
    assertTrue(first.getFragment().isHidden());
    assertEquals(Config.sitePageUrl, fresh.getFragment().getCurrentUrl());
  }

  @Test
  public void aLinkAfterTheLastTabClosesOpensInANewTab() {
    // release and then openSpeedDial model a home that went away with its pages, leaving one tab.
    TabManager.INSTANCE.release(); // the home is gone: its pages went with it
    TabManager.INSTANCE.openSpeedDial();
    TabManager.INSTANCE.closeTab(TabManager.INSTANCE.getCurrentTab(), true);
    // With no tab left, the link must produce exactly one tab showing that link.
    TabManager.INSTANCE.openFromIntent("http://pages.example/next.html", null);
    assertEquals(1, TabManager.INSTANCE.getTabCount());
    assertEquals("http://pages.example/next.html", TabManager.INSTANCE.getCurrentTab().getUrl());
  }

  @Test
  public void selectingATabShowsItsPage() {
    WebTab first = TabManager.INSTANCE.getCurrentTab();
    tabs.get().findViewById(com.wandoujia.rpc.R.id.add).performClick();
    idle();
    assertTrue(first.getFragment().isHidden());

    int index = TabManager.INSTANCE.getAllTab().indexOf(first);
    list().findViewHolderForAdapterPosition(index).itemView.performClick();
    idle();
    assertEquals(first, TabManager.INSTANCE.getCurrentTab());
    assertFalse(first.getFragment().isHidden());
    // Picking a tab also finishes the switcher.
    assertTrue(tabs.get().isFinishing());
  }
}
