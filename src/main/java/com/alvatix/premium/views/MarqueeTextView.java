/*
 * Single-line text view that starts scrolling its text as a marquee a few seconds after its window
 * gains focus, or at once on request. Scrolling needs the view selected and the marquee ellipsize
 * set; the runnable applies that ellipsize with an unlimited repeat count.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

  private Runnable marqueeRunnable = new Runnable() {
    @Override
    public void run() {
      setMarqueeRepeatLimit(-1);
      setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }
  };

  public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setSingleLine();
    setGravity(Gravity.CENTER_VERTICAL);
  }

  public MarqueeTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MarqueeTextView(Context context) {
    this(context, null, 0);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    if (hasWindowFocus) {
      setSelected(true);
      // The 3 s delay keeps the text still for a moment before scrolling begins.
      postDelayed(marqueeRunnable, 3000);
    }
  }

  public void startMarquee() {
    setSelected(true);
    post(marqueeRunnable);
  }

  public void setRepeatLimit(int count) {
    setMarqueeRepeatLimit(count);
  }

  public void restartMarquee() {
    removeCallbacks(marqueeRunnable);
    // Clearing the ellipsize stops the current scroll, so applying it again later starts the
    // scroll from the beginning.
    setEllipsize(null);
    postDelayed(marqueeRunnable, 3000);
  }

  public void stopMarquee() {
    removeCallbacks(marqueeRunnable);
    setEllipsize(null);
  }
}
