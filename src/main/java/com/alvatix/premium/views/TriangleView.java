/*
 * Draws a filled triangle pointing up, with its apex at the top centre and its base along the
 * bottom edge, in a colour taken from the styled attributes or black by default. The path is
 * rebuilt on every size change, while the colour setters only update the paint and repaint.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mobiu.downloader.R;

public class TriangleView extends View {
    private int color;
    private Paint paint;
    private Path path;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
        try {
            // Index 0 is the first attribute of the TriangleView styleable; black is used when it
            // is absent.
            color = array.getColor(0, Color.BLACK);
        } finally {
            array.recycle();
        }

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // setFlags replaces every paint flag, leaving only anti-aliasing set.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void setForegroundColor(int color) {
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }

    /**
     * Takes a colour resource id, resolved on each call.
     */
    public void setForegroundColorResource(int resId) {
        color = getResources().getColor(resId);
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // upward-pointing triangle filling the view bounds
        path = new Path();
        // For a 40x20 view the apex is at (20, 0) and the base runs from (0, 20) to (40, 20).
        path.moveTo(w / 2f, 0);
        path.lineTo(0, h);
        path.lineTo(w, h);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        // The path is built only in onSizeChanged, so a positive size here means it already
        // exists.
        if (width > 0 && height > 0) {
            canvas.drawPath(path, paint);
        }
    }
}
