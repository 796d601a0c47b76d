package app.download;

import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Layout suppression on API 18+ through ViewGroup.suppressLayout, which is public only from 29.
 */
public final class ViewGroupSuppressApi18 {
  private ViewGroupSuppressApi18() {}

  public static void setSuppressed(ViewGroup viewGroup, boolean suppress) {
    try {
      Method method = ViewGroup.class.getMethod("suppressLayout", boolean.class);
      method.invoke(viewGroup, suppress);
    } catch (ReflectiveOperationException e) {
      ViewGroupSuppressBase.setSuppressed(viewGroup, suppress);
    }
  }
}
