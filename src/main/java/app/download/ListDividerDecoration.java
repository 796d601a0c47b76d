/*
 * Reserves space under each row and paints a line into it, both only while showDivider(true) is
 * set; the line is about one dp tall.
 */
package app.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A thin line under each row of a list, when shown. */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private boolean showDivider;

    public ListDividerDecoration(Context context) {
        paint.setColor(0x1F000000);
        // One dp in whole pixels, never less than one: at density 2.75 the cast gives 2 px, and at
        // 0.75 it gives 0, which max raises to 1.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns this so it can be chained after the constructor; offsets are read at layout time, so
     * a change shows after the next layout.
     */
    public ListDividerDecoration showDivider(boolean show) {
        this.showDivider = show;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset matches the height drawn in onDraw, so the line fills the gap exactly
        // instead of overlapping the next row.
        outRect.set(0, 0, 0, showDivider ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!showDivider) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
