/*
 * Forwards add and remove to the group's ViewGroupOverlay, fetched once at construction. Overlay
 * drawables draw above the group's children at their own bounds and take no part in layout.
 */
package app.download;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * ViewGroupHelper on the platform's ViewGroupOverlay (API 18+).
 */
@TargetApi(18)
public class ViewGroupHelperApi18 implements ViewGroupHelper {
  private final ViewGroupOverlay overlay;

  public ViewGroupHelperApi18(ViewGroup viewGroup) {
    overlay = viewGroup.getOverlay();
  }

  @Override
  public void add(Drawable drawable) {
    overlay.add(drawable);
  }

  @Override
  public void remove(Drawable drawable) {
    overlay.remove(drawable);
  }
}
