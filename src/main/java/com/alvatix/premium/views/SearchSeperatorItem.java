/*
 * Separator row with title and hint text whose clickable child can switch between a drawable
 * background and a plain color.
 */
package com.alvatix.premium.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobiu.downloader.R;

public class SearchSeperatorItem extends LinearLayout {

  private View clickableView;
  private TextView titleView;
  private TextView hintView;

  public SearchSeperatorItem(Context context) {
    super(context);
  }

  public SearchSeperatorItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public SearchSeperatorItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    titleView = (TextView) findViewById(R.id.gs);
    hintView = (TextView) findViewById(R.id.gt);
    clickableView = findViewById(R.id.gr);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setHint(String hint) {
    hintView.setText(hint);
  }

  public String getTitle() {
    // Returns the title as a String, or null when the TextView reports no text.
    return (titleView.getText()==null)?null:(titleView.getText().toString());
  }

  public void setClickableBackground(boolean canBeClick) {
    if (canBeClick) {
      clickableView.setBackgroundResource(R.drawable.ai);
    } else {
      clickableView.setBackgroundResource(com.wandoujia.rpc.R.color.background_color);
    }
  }
}
