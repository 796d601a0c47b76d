package app.download;

import android.content.Context;
import android.net.Uri;

import com.alvatix.premium.configs.Config;

/**
 * What a video URL is (YouTube or not) and whether downloading it is restricted.
 */
public class VideoUrlUtil {
    public static boolean isYoutubeUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com"));
    }

    /** A YouTube page of one video: watch?v=, youtu.be/ID or /shorts/ID. */
    public static boolean isYoutubeVideoUrl(String url) {
        return isYoutubeUrl(url) && getVideoId(url) != null;
    }

    /** The YouTube video id of a video URL, or null. */
    public static String getVideoId(String url) {
        if (!isYoutubeUrl(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        java.util.List<String> segments = uri.getPathSegments();
        if ("youtu.be".equals(uri.getHost())) {
            return segments.isEmpty() ? null : segments.get(0);
        }
        if (segments.size() >= 2 && ("shorts".equals(segments.get(0)) || "embed".equals(segments.get(0)))) {
            return segments.get(1);
        }
        if (!segments.isEmpty() && "watch".equals(segments.get(0))) {
            String id = uri.getQueryParameter("v");
            return id == null || id.isEmpty() ? null : id;
        }
        return null;
    }

    /** The playlist id ("list" parameter) of a YouTube URL, or null. */
    public static String getListId(String url) {
        return isYoutubeUrl(url) ? Uri.parse(url).getQueryParameter("list") : null;
    }

    /** Starts the download that a page was opened for. */
    public static void handleAutoDownload(String url) {
        if (url != null && !url.isEmpty()) {
            DownloadDialogHelper.startDownload(url);
        }
    }

    /** Whether YouTube downloads are offered (no restriction intercepts them). */
    public static boolean isEnabled(Context context) {
        return !isRestrictionEnabled(context);
    }

    /** YouTube downloads are the ones that a restriction can intercept. */
    public static boolean isRestrictedUrl(String url) {
        return isYoutubeUrl(url);
    }

    public static boolean isRestrictionEnabled(Context context) {
        return Config.isInterceptEcoYoutubeDownload();
    }

    /** A YouTube channel page: /channel/ID, /c/NAME or /@handle. */
    public static boolean isChannelUrl(String url) {
        if (!isYoutubeUrl(url)) {
            return false;
        }
        java.util.List<String> segments = Uri.parse(url).getPathSegments();
        return !segments.isEmpty() && ("channel".equals(segments.get(0)) || "c".equals(segments.get(0))
                || segments.get(0).startsWith("@"));
    }

    /** A YouTube user page: /user/NAME. */
    public static boolean isUserUrl(String url) {
        if (!isYoutubeUrl(url)) {
            return false;
        }
        java.util.List<String> segments = Uri.parse(url).getPathSegments();
        return !segments.isEmpty() && "user".equals(segments.get(0));
    }

    /** A URL whose download the restriction intercepts. */
    public static boolean isBlockedUrl(String url) {
        return isRestrictedUrl(url) && Config.isInterceptEcoYoutubeDownload();
    }

    /** YouTube, by its URL or its app's package. */
    public static boolean isSupportedPlatform(String urlOrPackage) {
        return "com.google.android.youtube".equals(urlOrPackage) || isYoutubeUrl(urlOrPackage);
    }
}
