package app.download;

import android.graphics.Bitmap;

/**
 * What flies into the download button when a download starts: an image (type 0, by URL, or type
 * 1, a bitmap), its size and where on screen it starts.
 */
public class FlyAnimationInfo {
    private final int type;
    private final String imageUrl;
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final int startX;
    private final int startY;

    public FlyAnimationInfo(String imageUrl, Bitmap bitmap, int width, int height, int startX, int startY) {
        this.type = bitmap != null ? 1 : 0;
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.startX = startX;
        this.startY = startY;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }
}
