/*
 * Drives YoutubeVideoWebViewActivity and the VideoWebViewFragment of the current TabManager tab by
 * calling the shadow WebView's callbacks directly. The tests cover page loading, the progress bar,
 * the history stored in "pref.history" and back navigation. They also cover how toolbar text is
 * told apart as an address or a search, and the download button reaching
 * ChooseFormatPopupFragment, either after a page starts or after injected JavaScript finds a video
 * tag. The last test checks that home menu items open the app's other screens with the server's
 * data. TabManager outlives each test, so the @Before method resets it to one fresh speed-dial tab
 * and the @After method destroys the activity.
 */
package com.alvatix.premium.fragment;

import static com.alvatix.server.ServerRule.page;
import static com.alvatix.server.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alvatix.mixed_list.fragment.UserFollowingV2Fragment;
import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.premium.activity.MyThingsActivity;
import com.alvatix.premium.activity.SettingActivity;
import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.dialog.ChooseFormatPopupFragment;
import com.alvatix.premium.whatsapp.WhatsAppStatusFragment;
import com.alvatix.server.AppServer;
import com.alvatix.server.ServerRule;
import com.mobiu.downloader.R;
import com.tordevio.larkloader.widget.StyledDownloadButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.download.TabManager;

@RunWith(RobolectricTestRunner.class)
public class VideoWebViewFragmentTest {
  @Rule
  public final ServerRule server = ServerRule.start();
  private ActivityController<YoutubeVideoWebViewActivity> home;

  /**
   * Grants storage permission before setup and builds a VIEW intent for the URL aimed at the
   * activity. After setup it idles the main looper so that posted work, such as loading the page,
   * runs before the caller looks.
   */
  static ActivityController<YoutubeVideoWebViewActivity> openHome(String url) {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), app,
        YoutubeVideoWebViewActivity.class);
    ActivityController<YoutubeVideoWebViewActivity> controller =
        Robolectric.buildActivity(YoutubeVideoWebViewActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /**
   * Reads the fragment from TabManager's current tab rather than from a fragment manager, so it
   * follows whatever tab is current.
   */
  static VideoWebViewFragment currentPage() {
    return TabManager.INSTANCE.getCurrentTab().getFragment();
  }

  @Before
  public void freshTabs() {
    // The tabs live as long as the process: each test starts from one fresh tab.
    TabManager.INSTANCE.openSpeedDial();
  }

  @After
  public void tearDown() {
    // home stays null when a test fails before opening the screen.
    if (home != null) {
      home.pause().stop().destroy();
    }
  }

  @Test
  public void loadsThePageShowsProgressRecordsTheTitleAndGoesBack() throws Exception {
    String url = "http://pages.example/a.html";
    home = openHome(url);
    VideoWebViewFragment page = currentPage();
    WebView webView = page.webView;
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());

    // The chrome client that the fragment set on the WebView; calling it directly replays the
    // page's progress and title reports.
    WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
    ProgressBar bar = (ProgressBar) page.getView().findViewById(R.id.v_);
    // Progress 40 must show the bar at 40, and progress 100 must hide it as INVISIBLE.
    chrome.onProgressChanged(webView, 40);
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertEquals(40, bar.getProgress());
    chrome.onProgressChanged(webView, 100);
    assertEquals(View.INVISIBLE, bar.getVisibility());

    chrome.onReceivedTitle(webView, "Page A");
    // History is a JSON array under "records"; this visit is read as its first record.
    JSONObject visit = new JSONArray(RuntimeEnvironment.getApplication()
        .getSharedPreferences("pref.history", Context.MODE_PRIVATE).getString("records", "[]"))
        .getJSONObject(0);
    assertEquals(url, visit.getString("url"));
    assertEquals("Page A", visit.getString("title"));

    // With canGoBack true, back must go back in the WebView once and leave the activity open.
    shadowOf(webView).setCanGoBack(true);
    home.get().onBackPressed();
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    assertFalse(home.get().isFinishing());
  }

  @Test
  public void anAddressTypedInTheToolbarOpensInTheCurrentTabAndAPhraseIsSearched() {
    home = openHome("http://pages.example/a.html");
    EditText address = (EditText) home.get().getSupportActionBar().getCustomView()
        .findViewById(R.id.iz);
    address.setText("pages.example/typed.html");
    address.onEditorAction(EditorInfo.IME_ACTION_GO);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://pages.example/typed.html",
        shadowOf(currentPage().webView).getLastLoadedUrl());
    address.setText("localhost:8080/typed.html");
    address.onEditorAction(EditorInfo.IME_ACTION_GO);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://localhost:8080/typed.html",
        shadowOf(currentPage().webView).getLastLoadedUrl());

    // Text that is not an address goes to the search results, in the same tab.
    address.setText("funny cats");
    address.onEditorAction(EditorInfo.IME_ACTION_GO);
    // The search starts an activity; handing that intent back through newIntent makes the results
    // load in the same tab, with the space encoded as %20.
    home.newIntent(shadowOf(home.get()).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("https://www.portal.example/cse-search.html?gsc.q=funny%20cats",
        shadowOf(currentPage().webView).getLastLoadedUrl());
  }

  @Test
  public void downloadButtonStartsTheExtractionTowardsTheFormatChooser() {
    String url = "http://pages.example/video.html";
    home = openHome(url);
    VideoWebViewFragment page = currentPage();
    WebView webView = page.webView;
    // Replays the page start, and the 600 ms idle runs delayed work queued from it, after which
    // the download button must be visible.
    shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

    StyledDownloadButton button = (StyledDownloadButton) page.getView().findViewById(R.id.tj);
    assertEquals(View.VISIBLE, button.getVisibility());
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    ChooseFormatPopupFragment chooser = (ChooseFormatPopupFragment) home.get()
        .getSupportFragmentManager().findFragmentByTag("choose_format");
    assertTrue(chooser != null);
  }

  @Test
  public void aVideoTagFoundInThePageEnablesItsDownload() {
    String url = "http://pages.example/tag.html";
    home = openHome(url);
    VideoWebViewFragment page = currentPage();
    WebView webView = page.webView;
    shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    // Answers the last evaluateJavascript call with a JSON array holding one mp4 URL, as if a
    // video tag had been found.
    shadowOf(webView).getLastEvaluatedJavascriptCallback()
        .onReceiveValue("[\"http://pages.example/clip.mp4\"]");
    shadowOf(Looper.getMainLooper()).idle();

    StyledDownloadButton button = (StyledDownloadButton) page.getView().findViewById(R.id.tj);
    assertEquals(View.VISIBLE, button.getVisibility());
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("choose_format")
        instanceof ChooseFormatPopupFragment);
  }

  /** Clicks the home menu's item and returns the activity that it started, set up. */
  private Activity click(int id) throws Exception {
    // performIdentifierAction returns true only when the item was handled.
    assertTrue(shadowOf(home.get()).getOptionsMenu().performIdentifierAction(id, 0));
    Application app = RuntimeEnvironment.getApplication();
    Intent next = shadowOf(app).getNextStartedActivity();
    // Resolves the started intent's component through the package manager, then sets up that
    // activity with the same intent so the new screen runs its own loading.
    String name = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
    return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
  }

  @Test
  public void theMenuOpensTheAppsOtherScreensWithTheServersData() throws Exception {
    // Gives the loved videos list one card.
    server.addCard("/list/self/loved/videos", AppServer.card(15, "Loved", "http://v.example/1", null));
    home = openHome("http://pages.example/a.html");
    WebView webView = currentPage().webView;
    WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
    chrome.onReceivedTitle(webView, "Page A");
    // A second page and title leave two history records, the count the history screen must reach.
    webView.loadUrl("http://pages.example/b.html");
    chrome.onReceivedTitle(webView, "Page B");

    final RecyclerView history = (RecyclerView) click(R.id.menu_history).findViewById(R.id.mixed_list_recycler);
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return history.getAdapter().getItemCount() == 2;
      }
    });
    final RecyclerView loved = (RecyclerView) click(R.id.menu_loved_videos).findViewById(R.id.mixed_list_recycler);
    waitFor(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return loved.getAdapter().getItemCount() == 1;
      }
    });
    // page returns the fragment that the mixed list activity hosts for the item's URL.
    assertTrue(page((CommonMixedListActivity) click(R.id.menu_following)) instanceof UserFollowingV2Fragment);
    assertTrue(page((CommonMixedListActivity) click(R.id.menu_whatsapp_statuses)) instanceof WhatsAppStatusFragment);
    assertTrue(click(R.id.menu_my_things) instanceof MyThingsActivity);
    assertTrue(click(R.id.menu_settings) instanceof SettingActivity);
    // The movie search item must pass "movie" as its search type extra.
    assertEquals("movie", click(R.id.menu_movie_search).getIntent()
        .getStringExtra("phoenix.intent.extra.SEARCH_TYPE"));
  }
}
