/*
 * Loading tips panel that switches, by ViewMode, between a spinning resolve state, a failure state
 * with a retry view, and hidden. setViewMode changes only the visibility of the animation and
 * retry children and the title text, then shows or hides the whole view; shouldShowLoading lets
 * the base class show its loading content only in LOADING mode.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mobiu.downloader.R;
import com.alvatix.premium.tips.LoadingTipsView;

public class QueryVideoInfoView extends LoadingTipsView {

  public enum ViewMode {
    LOADING,
    FAILED,
    GONE
  }

  private ViewMode viewMode;

  public QueryVideoInfoView(Context context) {
    super(context);
  }

  public QueryVideoInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public QueryVideoInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected boolean shouldShowLoading() {
    return viewMode == ViewMode.LOADING && super.shouldShowLoading();
  }

  public void setViewMode(ViewMode viewMode) {
    // viewMode starts null, so a first setViewMode(null) returns here without hiding the view.
    if (viewMode == this.viewMode) {
      return;
    }
    this.viewMode = viewMode;
    if (viewMode == null || viewMode == ViewMode.GONE) {
      setVisibility(View.GONE);
    } else {
      View animateView = findViewById(R.id.a6e);
      View retryView = findViewById(R.id.ve);
      TextView titleView = (TextView) findViewById(com.wandoujia.rpc.R.id.title);
      if (viewMode == ViewMode.LOADING) {
        animateView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        titleView.setText(com.wandoujia.rpc.R.string.resolve_url);
      } else if (viewMode == ViewMode.FAILED) {
        animateView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        titleView.setText(com.wandoujia.rpc.R.string.video_info_query_failure);
      }
      setVisibility(View.VISIBLE);
    }
  }

  public void updateAnimation() {
    // Unlike setViewMode, this skips the same-mode check, so it applies the loading views again
    // even when the mode is already LOADING.
    this.viewMode = ViewMode.LOADING;
    View animateView = findViewById(R.id.a6e);
    View retryView = findViewById(R.id.ve);
    TextView titleView = (TextView) findViewById(com.wandoujia.rpc.R.id.title);
    animateView.setVisibility(View.VISIBLE);
    retryView.setVisibility(View.GONE);
    titleView.setText(com.wandoujia.rpc.R.string.resolve_url);
    setVisibility(View.VISIBLE);
  }

  public void setOnClickRetryListener(OnClickListener onClickRetryListener) {
    findViewById(R.id.ve).setOnClickListener(onClickRetryListener);
  }
}
