package app.download;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvatix.util.ProductionEnv;

/**
 * Makes web views in code.
 */
public final class ViewUtil {
  private ViewUtil() {}

  /**
   * A web view of the given class filling the container, or null when the device can't make one
   * (no WebView provider installed or being updated).
   */
  public static <T extends WebView> T createWebView(Activity activity, ViewGroup container,
      Class<T> type) {
    if (activity == null || container == null) {
      return null;
    }
    try {
      T webView = type.getConstructor(Context.class).newInstance(activity);
      container.addView(webView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return webView;
    } catch (Exception e) {
      ProductionEnv.logException(e);
      return null;
    }
  }
}
