/*
 * Wraps one lazily built Picasso that knows two extra URI schemes, audio-cover and video-cover,
 * each carrying a local file path. CoverRequestHandler turns those URIs into bitmaps, so local
 * covers get the same caching, placeholders and error images as web images. getCacheKey and
 * invalidate use the same URI form, so a cached cover can be dropped. downloadFile works apart
 * from Picasso: it saves a web image into the cache folder on its own thread and returns a Future
 * for the file.
 */
package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.alvatix.premium.app.PhoenixApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads images into views through Picasso: web images, drawables, and the covers of local media
 * files (an audio file's embedded art, a frame of a video).
 */
public class ImageLoader2 {
    private static final String AUDIO_COVER = "audio-cover";
    private static final String VIDEO_COVER = "video-cover";
    private static Picasso picasso;

    /**
     * Synchronized so that concurrent first calls still build a single instance, and the cover
     * handler is registered at build time.
     */
    public static synchronized Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(PhoenixApplication.getAppContext())
                    .addRequestHandler(new CoverRequestHandler())
                    .build();
        }
        return picasso;
    }

    /** Downloads the image at url into the cache folder (once per url); the result is the file. */
    public static java.util.concurrent.Future<java.io.File> downloadFile(final android.content.Context context,
            final String url) {
        java.util.concurrent.FutureTask<java.io.File> task = new java.util.concurrent.FutureTask<>(
                new java.util.concurrent.Callable<java.io.File>() {
                    @Override
                    public java.io.File call() throws IOException {
                        // Files are named by the hex of url.hashCode(), so the same url always
                        // maps to the same file, and a later call returns it without making a
                        // request.
                        java.io.File dir = new java.io.File(context.getCacheDir(), "image_files");
                        java.io.File file = new java.io.File(dir, Integer.toHexString(url.hashCode()));
                        if (file.exists()) {
                            return file;
                        }
                        dir.mkdirs();
                        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(
                                new okhttp3.Request.Builder().url(url).build()).execute();
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            // Bytes go to a .part file first and are renamed only after the copy
                            // finishes, so an interrupted download never sits under the final name
                            // that the exists check trusts.
                            java.io.File part = new java.io.File(dir, file.getName() + ".part");
                            java.io.InputStream in = response.body().byteStream();
                            java.io.OutputStream out = new java.io.FileOutputStream(part);
                            try {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                            part.renameTo(file);
                            return file;
                        } finally {
                            // Closing the response releases the connection whether the copy
                            // succeeded or threw.
                            response.close();
                        }
                    }
                });
        // Each call starts its own thread; Future.get blocks until the file is ready and wraps any
        // IOException in an ExecutionException.
        new Thread(task, "image-download").start();
        return task;
    }

    public static void loadUrl(ImageView view, String url) {
        getPicasso().load(url).into(view);
    }

    public static void loadUrl(ImageView view, String url, int placeholderId) {
        // The same drawable stands in both while the image loads and when loading fails.
        getPicasso().load(url).placeholder(placeholderId).error(placeholderId).into(view);
    }

    public static void loadResource(ImageView view, int resId) {
        getPicasso().load(resId).into(view);
    }

    public static Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(PhoenixApplication.getAppContext(), resId);
    }

    /** The art embedded in an audio file. */
    public static void loadLocalCover(ImageView view, String path, int placeholderId) {
        // Loads the audio-cover URI string that getCacheKey builds, so
        // invalidate(getCacheKey(path)) makes the art be read again.
        getPicasso().load(getCacheKey(path)).placeholder(placeholderId).error(placeholderId).into(view);
    }

    /** A frame of a video file. */
    public static void loadLocalVideoCover(ImageView view, String path, int placeholderId) {
        getPicasso().load(coverUri(VIDEO_COVER, path)).placeholder(placeholderId).error(placeholderId)
                .into(view);
    }

    /** The key under which the cover of the audio file at path is cached. */
    public static String getCacheKey(String path) {
        return coverUri(AUDIO_COVER, path).toString();
    }

    /** Drops a cached image, so that it is read again next time. */
    public static void invalidate(String key) {
        getPicasso().invalidate(key);
    }

    private static Uri coverUri(String scheme, String path) {
        // No authority is set, so the file path becomes the URI path, and getPath in the handler
        // returns it whole.
        return new Uri.Builder().scheme(scheme).path(path).build();
    }

    private static class CoverRequestHandler extends RequestHandler {
        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            // Picasso sends only these two schemes here; every other URI goes to its built-in
            // handlers.
            return AUDIO_COVER.equals(scheme) || VIDEO_COVER.equals(scheme);
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            String path = request.uri.getPath();
            Bitmap bitmap;
            if (VIDEO_COVER.equals(request.uri.getScheme())) {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    byte[] art = retriever.getEmbeddedPicture();
                    bitmap = art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
                } catch (RuntimeException e) {
                    bitmap = null;
                } finally {
                    // Released in finally, so the native retriever is freed on every path.
                    retriever.release();
                }
            }
            if (bitmap == null) {
                // Throwing makes Picasso show the error drawable, which the load methods set to
                // the placeholder.
                throw new IOException("no cover in " + path);
            }
            // DISK marks the bitmap as read from local storage rather than from the network or
            // memory.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
