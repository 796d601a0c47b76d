package app.download;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangles with a fill and a 1 px stroke, for dialog backgrounds.
 */
public class DrawableFactory {
    public static GradientDrawable createDrawableWithRadius(int color, int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(1, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** radii: eight values, x and y of each corner from top-left clockwise. */
    public static GradientDrawable createDrawableWithRadii(int color, int strokeColor, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(1, strokeColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
