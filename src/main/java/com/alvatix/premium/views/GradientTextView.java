/*
 * Draws its text with a linear gradient shader built from a color array and a direction. Both come
 * from the GradientTextView styleable: attribute 0 names an integer array resource and attribute 1
 * gives an index into DIRECTION. The shader is rebuilt whenever the size changes or
 * setGradientColor is called.
 */
package com.alvatix.premium.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mobiu.downloader.R;

public class GradientTextView extends AppCompatTextView {

    private int[] gradientColors;
    private DIRECTION direction = DIRECTION.LEFT;

    public GradientTextView(Context context) {
        super(context);
        initAttributes(context,null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        // A zero resource id leaves gradientColors null, so no shader is set until
        // setGradientColor supplies colors.
        int resourceId = ta.getResourceId(0, 0);
        if (resourceId != 0) {
            gradientColors = getResources().getIntArray(resourceId);
        }
        if (ta.hasValue(1)) {
            int index = ta.getInt(1, 0);
            // The integer is an ordinal: 0 LEFT, 1 TOP, 2 RIGHT, 3 BOTTOM.
            direction = DIRECTION.values()[index];
        }
        ta.recycle();
    }

    public final void setGradientColor(int[] colors) {
        gradientColors = colors;
        // Uses the last measured size; before the first measure this is 0 by 0, and onSizeChanged
        // later rebuilds the shader at the real size. Passing null leaves any earlier shader on
        // the paint.
        updateShader(getMeasuredWidth(), getMeasuredHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader(w, h);
    }

    private void updateShader(int w, int h) {
        int[] colors = gradientColors;
        if (colors == null) return;
        int[] points = computeGradientPoints(w, h);
        // LinearGradient needs at least two colors; CLAMP extends the end colors beyond the
        // gradient line.
        LinearGradient gradient = new LinearGradient(points[0], points[1], points[2], points[3], colors, null, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    /**
     * Returns x0, y0, x1, y1 with the first color at the start point. For a view 200 px wide, LEFT
     * gives 0,0 to 200,0, running left to right, while RIGHT reverses it.
     */
    private int[] computeGradientPoints(int w, int h) {
        if (direction == null) {
            return new int[]{0, 0, 0, 0};
        }
        int[] gradientPointArray;
        switch (direction) {
            case LEFT:
                gradientPointArray = new int[]{0, 0, w, 0};
                break;
            case TOP:
                gradientPointArray = new int[]{0, 0, 0, h};
                break;
            case RIGHT:
                gradientPointArray = new int[]{w, 0, 0, 0};
                break;
            case BOTTOM:
                gradientPointArray = new int[]{0, h, 0, 0};
                break;
            default:
                gradientPointArray = new int[]{w, 0, 0, 0};
                break;
        }
        return gradientPointArray;
    }

    public enum DIRECTION {

        LEFT(0),
        TOP(90),
        RIGHT(180),
        BOTTOM(270);

        private int angle;

        private DIRECTION(int angle) {
            this.angle = angle;
        }

        public final int getAngle() {
            return angle;
        }

        public final void setAngle(int angle) {
            this.angle = angle;
        }
    }

}
