package app.download;

import android.graphics.drawable.Drawable;

/**
 * Draws drawables over a ViewGroup's children.
 */
public interface ViewGroupHelper {
  void add(Drawable drawable);

  void remove(Drawable drawable);
}
