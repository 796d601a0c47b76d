/*
 * Gives every cell of a grid its share of a fixed gap, so that the space between any two
 * neighbouring cells equals the spacing. The gap is converted from dp to pixels on each call, and
 * the cell's column comes from its adapter position modulo the span count. Top and bottom gaps
 * depend on whether the cell is in the first or the last row.
 */
package core;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even gaps between the cells of a grid: spacing in dp, optionally around the outer edge, above
 * the first row and below the last one.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
  private final int spanCount;
  private final int spacingDp;
  private final boolean includeEdge;
  private final boolean includeTop;
  private final boolean includeBottom;

  public GridSpacingItemDecoration(int spanCount, int spacingDp, boolean includeEdge,
      boolean includeTop, boolean includeBottom) {
    this.spanCount = spanCount;
    this.spacingDp = spacingDp;
    this.includeEdge = includeEdge;
    this.includeTop = includeTop;
    this.includeBottom = includeBottom;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The cast truncates, so a fractional pixel result is rounded down.
    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
        view.getResources().getDisplayMetrics());
    int position = parent.getChildAdapterPosition(view);
    // NO_POSITION (-1) is returned for a view whose adapter position is unknown, and the offsets
    // are left untouched.
    if (position < 0) {
      return;
    }
    int column = position % spanCount;
    int count = state.getItemCount();
    // With spanCount 3 and spacing 30, the edge case gives the columns left/right of 30/10, 20/20
    // and 10/30, and the other case gives 0/20, 10/10 and 20/0; in both, each inner gap adds up to
    // 30.
    if (includeEdge) {
      outRect.left = spacing - column * spacing / spanCount;
      outRect.right = (column + 1) * spacing / spanCount;
    } else {
      outRect.left = column * spacing / spanCount;
      outRect.right = spacing - (column + 1) * spacing / spanCount;
    }
    // Positions below spanCount are the first row, which gets a top gap only when includeTop is
    // set.
    if (position < spanCount) {
      outRect.top = includeTop ? spacing : 0;
    } else {
      outRect.top = spacing;
    }
    // The last row holds count % spanCount items, or a full row when that is zero: with 7 items in
    // 3 columns, positions 6 and up; with 6 items, positions 3 and up.
    boolean lastRow = position >= count - (count % spanCount == 0 ? spanCount : count % spanCount);
    if (lastRow && includeBottom) {
      outRect.bottom = spacing;
    }
  }
}
