/*
 * Keeps the frame's height tied to its measured width by a ratio set in code. With no positive
 * ratio it measures as a plain FrameLayout.
 */
package com.alvatix.mixed_list.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose height follows its width at a given ratio (width:height). */
public class FixedAspectRatioFrameLayout extends FrameLayout {
    private int ratioWidth;
    private int ratioHeight;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A relayout is requested only when either term changes, so repeated calls with the same ratio
     * cost nothing.
     */
    public void setAspectRatio(int width, int height) {
        if (width != ratioWidth || height != ratioHeight) {
            ratioWidth = width;
            ratioHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is width × ratioHeight / ratioWidth with integer division, forced EXACTLY.
            // For example, 16:9 at width 320 gives 180, and 4:3 at width 100 gives 75.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * ratioHeight / ratioWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
