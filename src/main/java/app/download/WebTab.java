package app.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alvatix.premium.fragment.VideoWebViewFragment;
import com.mobiu.downloader.R;

/**
 * One browser tab: a VideoWebViewFragment shown in the container's R.id.web_content view.
 */
public class WebTab implements Tab {
  private String url;
  private boolean incognito;
  private VideoWebViewFragment fragment;
  private TabContainer container;

  public WebTab(Intent data) {
    url = data.getStringExtra("url");
    incognito = data.getBooleanExtra("incognito_mode", false);
  }

  public VideoWebViewFragment getFragment() {
    return fragment;
  }

  @Override
  public String getUrl() {
    String current = fragment != null ? fragment.getCurrentUrl() : null;
    return TextUtils.isEmpty(current) ? url : current;
  }

  public String getTitle() {
    String title = fragment != null ? fragment.getCurrentTitle() : null;
    return TextUtils.isEmpty(title) ? getUrl() : title;
  }

  @Override
  public boolean isIncognito() {
    return incognito;
  }

  @Override
  public void setIncognito(boolean incognito) {
    this.incognito = incognito;
  }

  /**
   * The speed dial has no page of its own: the fragment opens its start page for it.
   */
  public void load(String url, TabContainer container, Bundle extras) {
    if (url != null && url.startsWith("speeddial://")) {
      url = null;
      this.url = null;
    }
    if (!TextUtils.isEmpty(url)) {
      this.url = url;
    }
    if (fragment == null) {
      Bundle args = extras != null ? new Bundle(extras) : new Bundle();
      args.putString("url", this.url);
      args.putBoolean("incognito_mode", incognito);
      fragment = new VideoWebViewFragment();
      fragment.setArguments(args);
      if (container != null) {
        attach(container);
      }
    } else if (!TextUtils.isEmpty(url)) {
      fragment.loadUrl(url);
    }
  }

  /** Shows this tab's page in the container, adding it the first time. */
  public void attach(TabContainer container) {
    this.container = container;
    if (container.getActivity() == null) {
      return;
    }
    if (fragment == null) {
      // a kept tab whose page went with an earlier home: its saved address opens again
      load(null, container, null);
      return;
    }
    FragmentManager manager = container.getActivity().getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    if (fragment.isAdded()) {
      transaction.show(fragment);
    } else {
      transaction.add(R.id.web_content, fragment);
    }
    transaction.commitAllowingStateLoss();
  }

  /** Called on the tab that is about to give the container to another one: its page is hidden. */
  public void bindContainer(TabContainer container) {
    this.container = container;
    // an add still pending counts: its page must not stay drawn over the next one
    if (fragment != null && fragment.getFragmentManager() != null && !fragment.isHidden()) {
      fragment.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
  }

  public void onSelected() {
    if (fragment != null && fragment.isAdded() && fragment.isHidden()) {
      fragment.getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    } else if (fragment != null && fragment.getFragmentManager() == null && container != null) {
      // not yet given to a fragment manager (an add already committed is only pending)
      attach(container);
    }
  }

  public void destroy() {
    url = getUrl();
    if (fragment != null && fragment.isAdded()) {
      fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
    fragment = null;
    container = null;
  }
}
