/*
 * Draws a bar that fills from the bottom up in proportion to progress over maxProgress, on a solid
 * background colour. Every size change and every setter rebuilds progressRect and invalidates, and
 * onDraw only paints the stored rect.
 */
package com.alvatix.premium.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.mobiu.downloader.R;

public class VerticalProgressBar extends View {
    /**
     * A maximum of zero or less leaves the ratio at 0, giving an empty fill.
     */
    private int maxProgress = 100;
    private int progress;
    private Paint paint;
    private Rect progressRect;
    private int backgroundColor;

    public VerticalProgressBar(Context context) {
        super(context);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateProgressRect();
    }

    private void init() {
        backgroundColor = getResources().getColor(R.color.gs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both this call and setProgressColor take a colour resource id, not a colour value.
        setProgressColor(R.color.ev);
    }

    public void setProgressColor(int resourceId) {
        if (paint != null) {
            paint.setColor(getResources().getColor(resourceId));
        }
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        updateProgressRect();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgressRect();
    }

    /**
     * Uses the current frame size, so a rect computed before layout is empty and onSizeChanged
     * replaces it. With h=200 and progress 30 of 100 the ratio is 0.3 and the top edge is 200 - 60
     * = 140; progress above the maximum places the top above 0, so the whole height is filled.
     */
    private void updateProgressRect() {
        int w = getRight() - getLeft();
        int h = getBottom() - getTop();
        float ratio = 0;
        if (maxProgress > 0) {
            ratio = (float) progress / maxProgress;
        }
        // fill from the bottom up
        progressRect = new Rect(0, h - (int) (h * ratio), w, h);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // drawColor fills the whole clip whatever the padding translation, while the progress rect
        // is shifted by the left and top padding.
        canvas.drawColor(backgroundColor);
        canvas.drawRect(progressRect, paint);
        canvas.restore();
    }
}
