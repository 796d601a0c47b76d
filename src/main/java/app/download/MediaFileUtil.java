/*
 * Most methods pass a path on to the DataManager from library(). Where the library row must follow
 * the file, as in refresh and deleteFile, the file system is checked or changed first. listFolder
 * reads a folder straight from disk without the library. mediaTypeOf decides the type from the
 * extension, and getMediaInfo reads a file's metadata with MediaMetadataRetriever.
 */
package app.download;

import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import com.alvatix.extractor.pluginlib.utils.MediaUtil;
import com.alvatix.premium.app.PhoenixApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File-level entry to the media library (DataManager): add, delete, playlist membership, and what
 * kind of media a file is.
 */
public final class MediaFileUtil {
    /**
     * Lower-case extensions; extension() lowercases before the lookup, so "PHOTO.JPG" matches.
     */
    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "webp", "bmp"));

    /** Width, height and size of a video, and its duration in seconds as text. */
    public static class MediaInfo {
        public String duration = "0";
        public int width;
        public int height;
        public int size;
    }

    /**
     * Looked up on each call through the application context, so the helpers need no context of
     * their own.
     */
    private static DataManager library() {
        return DataManager.getInstance(PhoenixApplication.getAppContext());
    }

    /** Drops the rows whose file is gone. */
    public static void refresh() {
        // Walks every stored path and removes the row when its file is missing from disk.
        for (String path : library().allPaths()) {
            if (!new File(path).exists()) {
                library().deleteMedia(path);
            }
        }
    }

    /**
     * Deletes the file; unless keepRecord, its library row goes too. True when the file is gone
     * afterwards.
     */
    public static boolean deleteFile(String path, boolean keepRecord) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A file that is already missing counts as gone, so its record can still be removed; if
        // delete fails, the file and the record both stay and false is returned.
        boolean gone = !file.exists() || file.delete();
        if (gone && !keepRecord) {
            library().deleteMedia(path);
        }
        return gone;
    }

    public static boolean deleteMediaRecord(String path) {
        return path != null && library().deleteMedia(path);
    }

    public static boolean addToPlaylist(String path, long playlistId) {
        return library().addToPlaylist(path, playlistId);
    }

    /** Puts a new or changed file into the library and tells the system media store. */
    public static MediaDetail scanFile(String path) {
        if (path == null) {
            return null;
        }
        // Tells the system media store about the file with no callback; the library row is added
        // right away without waiting for the scan.
        MediaScannerConnection.scanFile(PhoenixApplication.getAppContext(), new String[] {path}, null, null);
        return library().addFile(path, null, null, null, null);
    }

    /** The audio and video files of a folder, newest first, read from disk only. */
    public static List<MediaDetail> listFolder(File dir) {
        List<MediaDetail> details = new ArrayList<>();
        // listFiles gives null when dir is not a folder or cannot be read; the loop then runs over
        // an empty array.
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            int type = mediaTypeOf(file.getName());
            // isFile keeps out a folder named like "clips.mp4", and type 0 drops every non-media
            // file.
            if (file.isFile() && type != 0) {
                MediaDetail detail = new MediaDetail();
                detail.path = file.getAbsolutePath();
                detail.title = getBaseName(file.getName());
                detail.mediaType = type;
                detail.size = file.length();
                detail.date = file.lastModified();
                details.add(detail);
            }
        }
        Collections.sort(details, new Comparator<MediaDetail>() {
            @Override
            public int compare(MediaDetail a, MediaDetail b) {
                // Comparing b before a sorts by date descending, newest first.
                return Long.compare(b.date, a.date);
            }
        });
        return details;
    }

    public static String getBaseName(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name like ".nomedia" whole; "a.b.mp4" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String extension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // "Clip.MP4" gives "mp4"; a name with no dot gives "".
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** MediaDetail.TYPE_AUDIO, TYPE_VIDEO, or 0 for any other file. */
    public static int mediaTypeOf(String path) {
        String ext = extension(path);
        // Audio is tested first, so an extension in both sets counts as audio; the media set then
        // decides video.
        return MediaUtil.isAudioExtension(ext) ? MediaDetail.TYPE_AUDIO
                : MediaUtil.isMediaExtension(ext) ? MediaDetail.TYPE_VIDEO : 0;
    }

    public static boolean isImage(File file) {
        return IMAGE.contains(extension(file.getName()));
    }

    public static boolean isVideo(File file) {
        return mediaTypeOf(file.getName()) == MediaDetail.TYPE_VIDEO;
    }

    public static MediaInfo getMediaInfo(File file) {
        MediaInfo info = new MediaInfo();
        info.size = (int) file.length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // Duration metadata is in milliseconds and is cut to whole seconds, e.g. "125400"
            // becomes "125"; a missing or non-numeric value gives 0.
            info.duration = String.valueOf(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            info.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // Not readable as media: the defaults stay.
        } finally {
            try {
                // Released in finally so the retriever is freed even when setDataSource throws;
                // errors from release are dropped.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    static long getDurationSeconds(File file) {
        // getMediaInfo always stores a whole number as text, so parsing it back succeeds; an
        // unreadable file gives 0.
        return Long.parseLong(getMediaInfo(file).duration);
    }

    private static long parse(String value) {
        try {
            // Null (key absent) and text that is not a number both map to 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
