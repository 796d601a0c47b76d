package app.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** A picture of a view and where it was on the screen, for an animation that leaves from there. */
public class ViewSnapshot {
    private final Bitmap bitmap;
    private final int x;
    private final int y;

    public ViewSnapshot(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        x = location[0];
        y = location[1];
        bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
