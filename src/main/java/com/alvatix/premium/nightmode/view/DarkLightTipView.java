/*
 * Draws a tip background: a vertical two-color gradient clipped to a shape with a round left end
 * and square right corners. The shape and paint are built in onMeasure whenever the measured size
 * changes, and onDraw uses them. Until they exist, onDraw falls back to plain view drawing.
 */
package com.alvatix.premium.nightmode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public final class DarkLightTipView extends View {

  private final int[] gradientColors = new int[]{Color.parseColor("#E309203F"),
      Color.parseColor("#E3537895")};
  private Path clipPath;
  private Paint paint;
  private int width;
  private int height;

  public DarkLightTipView(Context context) {
    super(context);
  }

  public DarkLightTipView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DarkLightTipView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Older versions draw this view with a software layer.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if ((width > 0) && (height > 0)) {
      // Rebuilding is skipped when the size is unchanged, so repeated measure passes reuse the
      // same path and shader.
      if ((width == this.width) && (height == this.height)) {
        return;
      }

      this.width = width;
      this.height = height;
      // Half circle on the left, straight edges on the right.
      Path path = new Path();
      // The arc lies in a square of side height and runs from 90 to 270 degrees, that is from the
      // bottom through the left edge to the top. With width 200 and height 60, the left end is a
      // semicircle of radius 30.
      path.arcTo(new RectF(0.0F, 0.0F, (float) height, (float) height),
          90.0F, 180.0F);
      path.lineTo((float) width, 0.0F);
      path.lineTo((float) width, (float) height);
      path.close();
      this.clipPath = path;
      Paint gradientPaint = new Paint();
      // The gradient runs from top to bottom along the center line, so the color changes only with
      // y; the filled rectangle stays within the gradient's span, so REPEAT never comes into play.
      LinearGradient gradient = new LinearGradient((float) (width / 2),
          0.0F, (float) (width / 2), (float) height, this.gradientColors,
          (float[]) null, Shader.TileMode.REPEAT);
      gradientPaint.setStyle(Paint.Style.FILL);
      gradientPaint.setShader((Shader) gradient);
      gradientPaint.setStrokeWidth(1.0F);
      gradientPaint.setAntiAlias(true);
      this.paint = gradientPaint;
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    Path path = this.clipPath;
    if ((path == null) || (this.paint == null)) {
      super.onDraw(canvas);
      return;
    }

    // Clipping first keeps the full-size rectangle fill inside the rounded shape.
    canvas.clipPath(path);
    RectF rect = new RectF(0.0F, 0.0F, (float) this.width, (float) this.height);
    Paint drawPaint = this.paint;

    canvas.drawRect(rect, drawPaint);
    super.onDraw(canvas);
  }
}
