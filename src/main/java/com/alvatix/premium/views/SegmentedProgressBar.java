package com.alvatix.premium.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.mobiu.downloader.R;

/**
 * A segmented progress bar view. The width is split into a number of equal segments and each
 * segment shows the same progress value in the range [0, max].
 */
public class SegmentedProgressBar extends View {

  private int progress;
  private int maxProgress;
  private int segments = 1;
  private int segmentWidth = 0;
  private int filledWidth = 0;
  private int backgroundColor;

  private Paint paint;
  private Rect progressRect;

  public SegmentedProgressBar(Context context) {
    super(context);
    init();
  }

  public SegmentedProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SegmentedProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SegmentedProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Segment and fill widths depend on the view bounds, so they are recomputed with the same
    // progress and segments.
    setProgress(this.progress, this.segments);  // Needs to reset progress rect
  }

  private void init() {
    backgroundColor = getResources().getColor(R.color.gs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    setProgressColor(com.wandoujia.rpc.R.color.text_accent_medium_color);
    setMaxProgress(100);
    // At this point the bounds are still zero, so the rect is empty until onSizeChanged runs.
    setProgress(0);
  }

  /**
   * Sets the progress color from a color resource id.
   **/
  public void setProgressColor(int color) {
    if (paint != null) {
      paint.setColor(getResources().getColor(color));
    }
  }

  /**
   * Sets the value at which a segment is shown full.
   */
  public void setMaxProgress(int maxProgress) {
    this.maxProgress = maxProgress;
  }

  public void setProgress(int progress) {
    setProgress(progress, 1);
  }

  /**
   * Sets the progress value and the number of segments. Every segment is filled to the same
   * progress.
   *
   * @param progress progress
   * @param numOfSegments number of segments to show
   */
  public void setProgress(int progress, int numOfSegments) {
    this.progress = progress;
    this.segments = numOfSegments;
    int clipWidth = getRight() - getLeft() - getPaddingLeft() - getPaddingRight();
    int clipHeight = getBottom() - getTop() - getPaddingTop() - getPaddingBottom();
    // A max of zero or less gives an empty fill instead of dividing by zero.
    float progressFraction = (maxProgress > 0) ? (float) progress / maxProgress : 0;
    // numOfSegments must be at least 1, since zero divides by zero. For example, width 300, 3
    // segments and 50 of 100 give segments of 100 and a fill of 50. Width 301 leaves 1 px unfilled
    // at the end.
    segmentWidth = clipWidth / numOfSegments;
    filledWidth = (int) (segmentWidth * progressFraction);
    // In right-to-left layouts the fill grows from each segment's right edge.
    if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
      progressRect = new Rect(segmentWidth - filledWidth, 0, segmentWidth,
          clipHeight);
    } else {
      progressRect = new Rect(0, 0, filledWidth,
          clipHeight);
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.translate(getPaddingLeft(), getPaddingTop());

    canvas.drawColor(backgroundColor);

    // The same rect is drawn once per segment, shifted right by one segment width each time.
    for (int i = 0; i < segments; i++) {
      canvas.drawRect(progressRect, paint);
      canvas.translate(segmentWidth, 0);
    }
    canvas.restore();
  }
}
