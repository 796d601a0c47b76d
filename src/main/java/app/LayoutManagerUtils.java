/*
 * Maps any RecyclerView layout manager to one first-visible adapter position, so callers need not
 * know which manager a list uses. Linear managers, grids included since they subclass it, answer
 * directly. Staggered grids report one position per span, and the smallest valid one is taken. Any
 * other manager yields NO_POSITION.
 */
package app;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/** Positions in a RecyclerView, whatever its layout manager. */
public final class LayoutManagerUtils {
    private LayoutManagerUtils() {
    }

    /** The adapter position of the first visible item; NO_POSITION when unknown. */
    public static int findFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int first = RecyclerView.NO_POSITION;
            // Passing null lets the manager allocate the array, one entry per span.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
                // Empty spans report NO_POSITION (-1) and would otherwise win as the smallest, so
                // they are skipped. For example, spans [7, NO_POSITION, 5] give 5, and all-empty
                // spans leave NO_POSITION.
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return RecyclerView.NO_POSITION;
    }
}
