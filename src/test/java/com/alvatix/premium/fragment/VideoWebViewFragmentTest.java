package com.alvatix.premium.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alvatix.premium.activity.YoutubeVideoWebViewActivity;
import com.alvatix.premium.dialog.ChooseFormatPopupFragment;
import com.mobiu.downloader.R;
import com.tordevio.larkloader.widget.StyledDownloadButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.download.TabManager;

@RunWith(RobolectricTestRunner.class)
public class VideoWebViewFragmentTest {
  private ActivityController<YoutubeVideoWebViewActivity> home;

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

    WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
    ProgressBar bar = (ProgressBar) page.getView().findViewById(R.id.v_);
    chrome.onProgressChanged(webView, 40);
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertEquals(40, bar.getProgress());
    chrome.onProgressChanged(webView, 100);
    assertEquals(View.INVISIBLE, bar.getVisibility());

    chrome.onReceivedTitle(webView, "Page A");
    JSONObject visit = new JSONArray(RuntimeEnvironment.getApplication()
        .getSharedPreferences("pref.history", Context.MODE_PRIVATE).getString("records", "[]"))
        .getJSONObject(0);
    assertEquals(url, visit.getString("url"));
    assertEquals("Page A", visit.getString("title"));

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

    // Text that is not an address goes to the search results, in the same tab.
    address.setText("funny cats");
    address.onEditorAction(EditorInfo.IME_ACTION_GO);
    home.newIntent(shadowOf(home.get()).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://www.portal.example/cse-search.html?gsc.q=funny%20cats",
        shadowOf(currentPage().webView).getLastLoadedUrl());
  }

  @Test
  public void downloadButtonStartsTheExtractionTowardsTheFormatChooser() {
    String url = "http://pages.example/video.html";
    home = openHome(url);
    VideoWebViewFragment page = currentPage();
    WebView webView = page.webView;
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
}
