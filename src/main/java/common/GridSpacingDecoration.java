/*
 * Computes the insets of each item in a RecyclerView grid from the span lookup it is given. For
 * each item it finds the span index and size and gives half the gap to each inner side, so two
 * neighbours add up to one full gap. The sides that touch the row's edge get edgeSpacing, and
 * spacing always goes below the item. setRtl swaps left and right.
 */
package common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of a grid: spacing between the cells of a row and under each row, edgeSpacing at the outer
 * sides of a row of cells. Rows that span the whole width get the outer gap only with includeEdge.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int edgeSpacing;
    private final boolean includeEdge;
    private final int spacing;
    private final int spanCount;
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private boolean rtl;

    public GridSpacingDecoration(Context context, int spacing, int spanCount,
                                 GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        // The short form uses spacing for the outer sides too, and gives full-width rows no edge
        // gap.
        this(context, spacing, false, spacing, spanCount, spanSizeLookup);
    }

    public GridSpacingDecoration(Context context, int edgeSpacing, boolean includeEdge, int spacing,
                                 int spanCount, GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.edgeSpacing = edgeSpacing;
        this.includeEdge = includeEdge;
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.spanSizeLookup = spanSizeLookup;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, gets no offsets; so does
        // every item when there is no lookup.
        if (position == RecyclerView.NO_POSITION || spanSizeLookup == null) {
            return;
        }
        int spanSize = spanSizeLookup.getSpanSize(position);
        int start;
        int end;
        if (spanSize >= spanCount) {
            start = includeEdge ? edgeSpacing : 0;
            end = start;
        } else {
            int spanIndex = spanSizeLookup.getSpanIndex(position, spanCount);
            // Example with spanCount 3, spacing 8 and edgeSpacing 16: the cell at span 0 gets
            // start 16 and end 4, the middle cell 4 and 4, and the last cell 4 and 16.
            start = spanIndex == 0 ? edgeSpacing : spacing / 2;
            end = spanIndex + spanSize >= spanCount ? edgeSpacing : spacing / 2;
        }
        // In right-to-left layout the row starts at the right, so the start inset goes to the
        // right side.
        outRect.set(rtl ? end : start, 0, rtl ? start : end, spacing);
    }
}
