package com.alvatix.premium.web;

import android.content.Context;
import android.view.MotionEvent;

import com.alvatix.util.ProductionEnv;
import com.tobiasrohloff.view.NestedScrollWebView;

/**
 * A nested-scrolling WebView whose touch handling cannot take the screen down: an exception from
 * the WebView provider while it handles a touch is logged and the touch dropped.
 */
public class NoCrashWebView extends NestedScrollWebView {

  public NoCrashWebView(Context context) {
    super(context);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    try {
      return super.onTouchEvent(event);
    } catch (RuntimeException e) {
      ProductionEnv.logException(e);
      return false;
    }
  }
}
