/*
 * Draws an image that follows right-to-left layout and is stretched to fill the view. On each draw
 * it compares the current drawable with the one it saw last. Only when that changes does it set up
 * mirroring: through the drawable's own auto-mirror flag on KitKat and later, or through a
 * flipping image matrix on older releases in RTL. It then applies a matrix that scales the
 * drawable to the view's width and height.
 */
package com.alvatix.premium.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AutoMirroredImageView extends AppCompatImageView {
    /**
     * Set once the flip matrix has been applied on pre-KitKat releases, and never reset, so the
     * flip branch runs at most once per view.
     */
    private boolean mirrored;
    /**
     * Drawable seen at the previous draw; comparing by identity against it limits the matrix work
     * to draws where the image changed.
     */
    private Drawable lastDrawable;

    public AutoMirroredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mirrored = false;
    }

    public AutoMirroredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mirrored = false;
    }

    public AutoMirroredImageView(Context context) {
        super(context);
        this.mirrored = false;
    }

    protected void onDraw(Canvas canvas) {
        Drawable drawable = this.getDrawable();
        if (drawable != this.lastDrawable) {
            this.lastDrawable = drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (this.lastDrawable != null && !this.lastDrawable.isAutoMirrored()) {
                    // Lets the framework flip the drawable itself in RTL layouts, so on these
                    // releases no matrix flip is needed.
                    this.lastDrawable.setAutoMirrored(true);
                }
            } else if (this.isRtl() && !this.mirrored) {
                this.setImageMatrix(this.getMirroredMatrix());
                this.mirrored = true;
            }

            this.setImageMatrix(this.getScaledMatrix());
        }

        super.onDraw(canvas);
    }

    private boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Flips about the left edge with a -1 x scale, then shifts right by the view width so the
     * image lands back inside the view; in a 100 px wide view a point at x=20 goes to -20, then to
     * 80.
     */
    private Matrix getMirroredMatrix() {
        int drawableWidth = this.getWidth();
        Matrix mirroredMatrix = new Matrix();
        mirroredMatrix.set(this.getImageMatrix());
        mirroredMatrix.postScale(-1.0F, 1.0F);
        mirroredMatrix.postTranslate((float) drawableWidth, 0.0F);
        return mirroredMatrix;
    }

    private Matrix getScaledMatrix() {
        Matrix matrix = new Matrix();
        matrix.set(this.getImageMatrix());
        this.scaleMatrix(matrix);
        return matrix;
    }

    /**
     * Stretches each axis on its own, so aspect ratio is not kept: a 50x25 drawable in a 200x100
     * view gets scale 4 by 4, and in a 200x200 view 4 by 8. setScale replaces the copied contents
     * of the matrix. A null drawable or a zero intrinsic size leaves the matrix untouched, which
     * avoids dividing by zero.
     */
    private void scaleMatrix(Matrix matrix) {
        if (this.lastDrawable != null && this.lastDrawable.getIntrinsicHeight() != 0 && this.lastDrawable.getIntrinsicWidth() != 0) {
            int width = this.getWidth();
            int height = this.getHeight();
            float scaleX = (float) width / (float) this.lastDrawable.getIntrinsicWidth();
            float scaleY = (float) height / (float) this.lastDrawable.getIntrinsicHeight();
            matrix.setScale(scaleX, scaleY);
        }
    }
}
