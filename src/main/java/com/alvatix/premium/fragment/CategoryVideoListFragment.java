/*
 * Shows a paged list of video cards for one category taken from the fragment arguments. onCreate
 * reads the "category" argument, and createLoader then builds the request from it, so the loader
 * has to be created after onCreate. onStart reports the lowercased category as a screen to two
 * analytics services when the category is non-empty. The adapter gives each card a ContentCardView
 * driven by a ContentCardController, and the base class is given a page size of ten and a prefetch
 * distance of ten.
 */
package com.alvatix.premium.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alvatix.premium.views.ContentCardView;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.mvc.BaseController;
import com.wandoujia.mvc.BaseView;

import app.download.Analytics;
import app.download.AnalyticsManager;
import app.download.ContentCardController;
import app.download.CategoryVideoRequest;
import app.download.ListDataAdapter;
import app.download.ListDataLoader;
import app.download.MvcListAdapter;
import app.download.PagedListLoader;
import app.download.VideoListParser;

public class CategoryVideoListFragment
    extends NetworkListAsyncloadFragment<Card> {

  private static final int PAGE_SIZE = 10;
  private static final int PREFETCH_DISTANCE = 10;

  private String category;

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    if (args != null) {
      // Left null when the fragment has no arguments, and onStart then skips both screen reports.
      category = args.getString("category");
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (!TextUtils.isEmpty(category)) {
      // The same lowercased screen name goes to both Analytics and AnalyticsManager, so the two
      // reports agree.
      Analytics.trackScreen(Analytics.buildScreenName(category.toLowerCase()));
      AnalyticsManager.getInstance().reportScreen(Analytics.buildScreenName(category.toLowerCase()), null);
    }
  }

  @Override
  protected ListDataLoader<Card> createLoader() {
    // Each page comes from a CategoryVideoRequest for the current category and is turned into
    // cards by VideoListParser.
    return new PagedListLoader<>(
        new CategoryVideoRequest(category),
        new VideoListParser());
  }

  @Override
  protected int getPrefetchDistance() {
    return PREFETCH_DISTANCE;
  }

  @Override
  protected int getPageSize() {
    return PAGE_SIZE;
  }

  @Override
  protected ListDataAdapter<Card> createAdapter() {
    return new MvcListAdapter<Card>() {
      @Override
      protected boolean hasFixedSize() {
        return true;
      }

      @Override
      protected BaseView createView(int viewType, Card card, ViewGroup parent) {
        return ContentCardView.inflate(parent);
      }

      @Override
      protected BaseController createController(
          int viewType, Card card) {
        return new ContentCardController();
      }
    };
  }

  @Override
  protected void onPageLoadHook() {
  }
}
