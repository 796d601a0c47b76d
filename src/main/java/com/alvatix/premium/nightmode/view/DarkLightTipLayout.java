/*
 * Builds the night mode tip as one frame: a DarkLightTipView fills the whole layout, and the
 * white, centered text is added after it so it draws on top.
 */
package com.alvatix.premium.nightmode.view;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The night mode tip: its text over a DarkLightTipView. */
public final class DarkLightTipLayout extends FrameLayout {

  public DarkLightTipLayout(AppCompatActivity activity) {
    super(activity);
    addView(new DarkLightTipView(activity), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    TextView text = new TextView(activity);
    text.setText(com.wandoujia.rpc.R.string.night_mode_tip);
    text.setTextColor(Color.WHITE);
    text.setGravity(Gravity.CENTER);
    // The padding is 12dp in pixels; at a density of 2.0 that is 24px, so the text gets 48px on
    // the left and 24px on the other sides.
    int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
    text.setPadding(padding * 2, padding, padding, padding);
    addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }
}
