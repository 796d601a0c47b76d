package app.download;

import com.squareup.picasso.Target;

/**
 * A target of the image loader (Picasso) that takes the loaded bitmap.
 */
public interface BitmapTarget extends Target {
}
