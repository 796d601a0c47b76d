package app.download;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

/**
 * Before API 18 there is no suppressLayout: while suppressed, the group's layout changes run
 * without animation, and on release it lays out again.
 */
public final class ViewGroupSuppressBase {
  private ViewGroupSuppressBase() {}

  public static void setSuppressed(ViewGroup viewGroup, boolean suppress) {
    if (suppress) {
      LayoutTransition transition = new LayoutTransition();
      transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
      transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
      transition.setAnimator(LayoutTransition.CHANGING, null);
      transition.setAnimator(LayoutTransition.APPEARING, null);
      transition.setAnimator(LayoutTransition.DISAPPEARING, null);
      viewGroup.setLayoutTransition(transition);
    } else {
      viewGroup.setLayoutTransition(null);
      viewGroup.requestLayout();
    }
  }
}
