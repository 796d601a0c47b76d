/*
 * Item decoration that gives each creator card a density-scaled gap on its left, right and bottom,
 * and a top gap only to the card at adapter position 0.
 */
package app.download;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space around each creator card: 8dp between cards, and above the first. */
public class CreatorSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public CreatorSpacingDecoration(Context context) {
        // Eight dp in pixels, truncated by the cast: density 2.0 gives 16 px, and 1.33 gives
        // 10.64, which becomes 10.
        space = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first card gets top space; the others sit below the bottom space of the card
        // above, so neighbours are one gap apart.
        outRect.set(space, parent.getChildAdapterPosition(view) == 0 ? space : 0, space, space);
    }
}
