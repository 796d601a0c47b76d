/*
 * Emulates an overlay with a child view sized to the whole group. The child keeps a list of
 * drawables, draws them in onDraw in the order they were added, and invalidates itself on every
 * add or remove.
 */
package app.download;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroupHelper before API 18: a child view sized to the group draws the drawables.
 */
public class ViewGroupHelperBase extends View implements ViewGroupHelper {
  private final List<Drawable> drawables = new ArrayList<>();

  /**
   * The constructor is private so that create, which also attaches the view to the group, is the
   * only way to build one.
   */
  private ViewGroupHelperBase(ViewGroup viewGroup) {
    super(viewGroup.getContext());
  }

  public static ViewGroupHelperBase create(ViewGroup viewGroup) {
    ViewGroupHelperBase helper = new ViewGroupHelperBase(viewGroup);
    // The helper is the last child at this point, so it draws after the children already there;
    // children added later draw over it.
    viewGroup.addView(helper, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return helper;
  }

  @Override
  public void add(Drawable drawable) {
    drawables.add(drawable);
    invalidate();
  }

  @Override
  public void remove(Drawable drawable) {
    drawables.remove(drawable);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    for (Drawable drawable : drawables) {
      drawable.draw(canvas);
    }
  }
}
