/*
 * Opens YoutubeVideoWebViewActivity on a page, fakes a long press in its DownloaderWebView and
 * checks the link menu's three entries: open in a new front tab, open in a background tab, and
 * copy the link. An image with no link gets no menu. Tabs live in the process-wide
 * TabManager.INSTANCE, so each test first resets them to one tab and afterwards tears down the
 * activity it built.
 */
package com.tordevio.larkloader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.fragment.VideoWebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.download.Tab;
import app.download.TabManager;
import app.download.WebTab;

@RunWith(RobolectricTestRunner.class)
public class DownloaderWebViewTest {
  /**
   * The anchor URL that the faked hit test reports; tab URLs and clipboard text are compared with
   * it.
   */
  private static final String LINK = "http://pages.example/linked.html";
  /**
   * Kept so tearDown can end the activity; it stays null when a test fails before openPage builds
   * one.
   */
  private ActivityController<YoutubeVideoWebViewActivity> home;

  @Before
  public void freshTabs() {
    // The tabs live as long as the process: each test starts from one fresh tab.
    TabManager.INSTANCE.openSpeedDial();
  }

  @After
  public void tearDown() {
    if (home != null) {
      home.pause().stop().destroy();
    }
  }

  private DownloaderWebView openPage() {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // Granted before the activity is built, so any check for it during setup already sees it
    // allowed.
    shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    home = Robolectric.buildActivity(YoutubeVideoWebViewActivity.class,
        new android.content.Intent(android.content.Intent.ACTION_VIEW,
            android.net.Uri.parse("http://pages.example/links.html"), app,
            YoutubeVideoWebViewActivity.class)).setup();
    // Lets the tab's fragment and its web view be created and attached before they are looked up.
    shadowOf(Looper.getMainLooper()).idle();
    VideoWebViewFragment page = TabManager.INSTANCE.getCurrentTab().getFragment();
    return findWebView(page);
  }

  private static DownloaderWebView findWebView(VideoWebViewFragment page) {
    android.view.ViewGroup container = (android.view.ViewGroup) page.getView()
        .findViewById(com.wandoujia.rpc.R.id.container_webview);
    // Expects the DownloaderWebView to be the first child of container_webview; if the layout puts
    // another view first, this cast throws.
    return (DownloaderWebView) container.getChildAt(0);
  }

  /** Long-presses a link and picks the menu item at position. */
  private void chooseOnLink(DownloaderWebView webView, int position) {
    // The long-click handling reads this result to know what was pressed: here an anchor whose URL
    // is LINK.
    shadowOf(webView).setHitTestResult(
        ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK));
    // The page's own long press reaches the view's long-click listener.
    assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
    AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
    ListView items = menu.getListView();
    // Three entries fix the positions the tests pick: 0 opens a new tab in front, 1 opens a
    // background tab, 2 copies the link.
    assertEquals(3, items.getAdapter().getCount());
    items.performItemClick(null, position, position);
    // Runs the work that the menu click posted, such as adding the tab, before the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void newTabOpensTheLinkInFront() {
    DownloaderWebView webView = openPage();
    // The count is taken first so the asserts hold whatever number of tabs the reset leaves.
    int tabs = TabManager.INSTANCE.getTabCount();
    chooseOnLink(webView, 0);
    assertEquals(tabs + 1, TabManager.INSTANCE.getTabCount());
    assertEquals(LINK, TabManager.INSTANCE.getCurrentTab().getUrl());
  }

  @Test
  public void backgroundTabKeepsTheCurrentPage() {
    DownloaderWebView webView = openPage();
    Tab before = TabManager.INSTANCE.getCurrentTab();
    int tabs = TabManager.INSTANCE.getTabCount();
    chooseOnLink(webView, 1);
    assertEquals(tabs + 1, TabManager.INSTANCE.getTabCount());
    assertSame(before, TabManager.INSTANCE.getCurrentTab());
    // The background tab is appended at the end: with one tab before the click, it is getTab(1).
    assertEquals(LINK, TabManager.INSTANCE.getTab(tabs).getUrl());
    // Only the current page is drawn.
    assertFalse(((WebTab) before).getFragment().isHidden());
    // The new tab's fragment is added but hidden, so only the current page is shown.
    assertTrue(((WebTab) TabManager.INSTANCE.getTab(tabs)).getFragment().isHidden());
  }

  @Test
  public void copyLinkPutsItOnTheClipboard() {
    DownloaderWebView webView = openPage();
    int tabs = TabManager.INSTANCE.getTabCount();
    chooseOnLink(webView, 2);
    ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    // Copying adds no tab.
    assertEquals(tabs, TabManager.INSTANCE.getTabCount());
  }

  @Test
  public void anImageWithoutALinkShowsNoMenu() {
    DownloaderWebView webView = openPage();
    shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
        WebView.HitTestResult.IMAGE_TYPE, "http://pages.example/a.png"));
    // False means the long press was not consumed, and no dialog was recorded for this test.
    assertFalse(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
    assertNull(ShadowDialog.getLatestDialog());
  }
}
