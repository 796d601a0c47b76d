/*
 * Hosts one list fragment, picked by the prefix or exact value of the page url. onCreate sets up
 * the toolbar, then loadFragment builds the fragment, passes it the url, title, source and intent
 * extras, and swaps it into the container at once. onNewIntent rebuilds and refreshes the
 * fragment, and onResume refreshes it. When created, the page announces its class and url on
 * RxBus; onBusEvent closes this page when another one reports the same list path with a different
 * query.
 */
package com.alvatix.premium.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mobiu.downloader.R;
import com.alvatix.mixed_list.fragment.ChannelsFragment;
import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.alvatix.mixed_list.fragment.UserFollowingV2Fragment;
import com.alvatix.premium.fragment.CategoryVideoListFragment;
import com.alvatix.premium.fragment.DiscoveryFragment;
import com.alvatix.premium.fragment.RecommendedCreatorsFragment;
import com.alvatix.premium.fragment.SnaplistDetailFragment;
import com.alvatix.premium.fragment.StaggeredDiscoveryFragment;
import com.alvatix.premium.fragment.TimelineFragment;
import com.alvatix.premium.fragment.UserHistoryFragment;
import com.alvatix.premium.fragment.UserLovedFragment;
import com.alvatix.premium.fragment.YoutubeVideoPopularFragment;
import com.alvatix.premium.whatsapp.WhatsAppStatusFragment;
import com.wandoujia.base.utils.RxBus;

import app.download.DuplicateActivityHost;

public class CommonMixedListActivity extends BaseMixedListActivity implements DuplicateActivityHost {
  private static final String TAG = "CommonMixedListActivity";
  /**
   * The fragment most recently placed by loadFragment, which refreshFragment acts on. It stays
   * null if pageUrl was empty.
   */
  private NetworkMixedListFragment currentFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.as);
    Toolbar menu = (Toolbar) findViewById(R.id.cd);
    setSupportActionBar(menu);
    menu.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    setupActionBar();
    loadFragment();
    onContentReady();
    // Tells an open copy of this page (same list, other query) to close: 1068 with this class
    // and this page's url; the helper hands the copies' events to onBusEvent.
    getLifecycle().addObserver(new RemoveDuplicateActivitiesHelper(this));
    // The event carries this instance's hash code in arg1 along with the class name and url.
    RxBus.Event event = new RxBus.Event(1068, getClass().getSimpleName(), pageUrl);
    event.arg1 = hashCode();
    RxBus.getInstance().send(event);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // A finishing page skips reloading so it does not replace fragments while closing.
    if (isFinishing()) {
      return;
    }

    loadFragment();
    refreshFragment();
  }

  private void loadFragment(){
    // With an empty pageUrl nothing is replaced, and currentFragment keeps its earlier fragment,
    // or null the first time.
    if (TextUtils.isEmpty(pageUrl)){
      return;
    }
    currentFragment = createFragment(pageUrl);
    currentFragment
        .withUrl(pageUrl)
        .withTitle(pageTitle)
        .withSource(pageSource);
    // Extras are merged over any arguments that createFragment set, and putAll overwrites keys
    // that are the same. For example, an extra named "category" would replace the one taken from
    // the url.
    if (getIntent().getExtras() != null){
      Bundle args = null;
      if (currentFragment.getArguments() == null){
        args = new Bundle();
      }else{
        args = currentFragment.getArguments();
      }
      args.putAll(getIntent().getExtras());
      currentFragment.setArguments(args);
    }

    getSupportFragmentManager().beginTransaction()
        .replace(getContainerId(), currentFragment)
        .commit();
    // Runs the replace right away, so the fragment is attached before refreshFragment in
    // onNewIntent and before onContentReady in onCreate.
    getSupportFragmentManager().executePendingTransactions();
  }

  @Override protected void onResume() {
    super.onResume();
    refreshFragment();
  }

  private void refreshFragment() {
    if (currentFragment != null) {
      currentFragment.refresh();
    }
  }

  /**
   * The first matching branch wins, so order matters. "/list/feedStream?style=staggered" reaches
   * StaggeredDiscoveryFragment before the plain feedStream branch. "/list/creator/42/snaplists"
   * gets ChannelsFragment. Exact-match urls such as "/list/self/history" fall through to
   * NetworkMixedListFragment if they carry a query.
   */
  protected NetworkMixedListFragment createFragment(String url){
    NetworkMixedListFragment fragment;
    if (url.startsWith("/list/channels")) {
      fragment = new ChannelsFragment();
    } else if (url.startsWith("/list/creator/") && url.endsWith("snaplists")) {
      fragment = new ChannelsFragment();
    } else if (url.equals("/list/whatsapp/status")) {
      fragment = new WhatsAppStatusFragment();
    } else if (url.equals("/list/self/following")) {
      fragment = new UserFollowingV2Fragment();
    } else if (url.equals("/list/creator/recommend/silent")) {
      fragment = new RecommendedCreatorsFragment();
    } else if (url.equals("/list/self/history")) {
      UserHistoryFragment userHistoryFragment = new UserHistoryFragment();
      userHistoryFragment.setStandalone(true);
      fragment = userHistoryFragment;
    } else if (url.startsWith("/list/special/detail")) {
      Intent intent = getIntent();
      String title;
      String coverUrl;
      if (null != intent) {
        title = intent.getStringExtra("title");
        coverUrl = intent.getStringExtra("cover_url");

      } else {
        title = null;
        coverUrl = null;
      }
      String id = null, creatorId = null, pos = null;
      // Example: "/list/special/detail?id=7&pos=2" gives id "7", pos "2" and creatorId null. The
      // title and cover come from intent extras, not from the url.
      if (!TextUtils.isEmpty(url)) {
        Uri uri = Uri.parse(url);
        id = uri.getQueryParameter("id");
        creatorId = uri.getQueryParameter("creatorId");
        pos = uri.getQueryParameter("pos");
      }
      fragment = new SnaplistDetailFragment()
          .withParams(coverUrl, title, id, creatorId, pos);
    } else if (url.startsWith("/list/self/loved/videos")) {
      fragment = new UserLovedFragment();
    } else if (url.startsWith("/list/self/timeline")) {
      fragment = new TimelineFragment();
    } else if (url.startsWith("/list/feedStream") && "staggered".equals(Uri.parse(url).getQueryParameter("style"))) {
      fragment = new StaggeredDiscoveryFragment();
    } else if (url.startsWith("/list/feedStream")) {
      fragment = new DiscoveryFragment();
    } else if (url.startsWith("/list/popular")) {
      fragment = new YoutubeVideoPopularFragment();
    } else if (url.startsWith("/list/category")) {
      fragment = new CategoryVideoListFragment();
      Bundle args = new Bundle();
      // The category id comes from the url's "id" query parameter.
      args.putString("category", Uri.parse(url).getQueryParameter("id"));
      fragment.setArguments(args);
    } else {
      fragment = new NetworkMixedListFragment();
    }
    return fragment;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Only channels pages inflate a menu; returning false for every other url shows no options
    // menu.
    int menuId = 0;
    if (pageUrl.startsWith("/list/channels")) {
      menuId = R.menu.e;
    }
    if (menuId == 0) {
      return false;
    }
    getMenuInflater().inflate(menuId, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    } else if (id == R.id.ab8) {
      return super.onOptionsItemSelected(item);
    } else if (id == R.id.abe) {
      // Sends RxBus event 1002 and consumes the click.
      RxBus.getInstance().send(new RxBus.Event(1002));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onBusEvent(RxBus.Event event) {
    // Example: pageUrl "/list/feedStream?x=1" and event url "/list/feedStream?x=2" share the path
    // before '?', so this page finishes. If either url lacks a '?' or is empty, the event is
    // ignored.
    String url = (String) event.obj2;
    if (TextUtils.isEmpty(url) || url.indexOf("?") < 0 || TextUtils.isEmpty(pageUrl)) {
      return;
    }
    if (pageUrl.indexOf("?") < 0) {
      return;
    }
    // Close this page when the same list, ignoring query parameters, is opened again.
    if (TextUtils.equals(url.substring(0, url.indexOf("?")), pageUrl.substring(0, pageUrl.indexOf("?")))) {
      finish();
    }
  }

  /**
   * The container that loadFragment replaces into. It is protected so subclasses can supply
   * another one.
   */
  protected int getContainerId() {
    return R.id.k9;
  }
}
