package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.taskManager.datasets.TaskInfo;
import com.mobiu.downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Download file names (building, checking) and starting a download of a chosen format.
 */
public class FileNames {
    private static final String ILLEGAL = "[\\\\/:*?\"<>|\\x00-\\x1f]";

    /** A file's base name as a title: underscores as spaces, trimmed. */
    public static String toDisplayName(String baseName) {
        return baseName == null ? "" : baseName.replace('_', ' ').trim();
    }

    /** Whether the URL's host is one of hosts or a subdomain of one ("m.facebook.com"). */
    public static boolean matchesHost(String[] hosts, String url) {
        String host = url == null ? null : android.net.Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String candidate : hosts) {
            if (host.equals(candidate) || host.endsWith("." + candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when name may be used in dir, otherwise the error to show. An edited name must
     * also be free of characters a file name can't hold; an existing file is refused either way.
     */
    public static String validateName(String dir, String name, boolean edited) {
        Context context = PhoenixApplication.getAppContext();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return context.getString(R.string.file_name_empty);
        }
        if (edited && !name.equals(toFileName(name))) {
            return context.getString(R.string.file_name_invalid);
        }
        if (dir != null && new File(dir, name).exists()) {
            return context.getString(R.string.file_name_exists);
        }
        return "";
    }

    public static String extensionFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext == null) {
            int slash = mimeType.indexOf('/');
            ext = slash >= 0 ? mimeType.substring(slash + 1) : null;
        }
        return ext;
    }

    /**
     * The folder a file of this extension is saved in. In the app's own download folder, audio and
     * video go to their folders ("Downloader Audio", "Downloader Video"), where Clean downloads and
     * the media scan look; a folder that the user chose is used as it is.
     */
    public static String buildName(String dir, String ext) {
        int type = TextUtils.isEmpty(ext) ? 0 : MediaFileUtil.mediaTypeOf("." + ext);
        if (type == 0 || dir == null || !new File(dir).equals(new File(Config.getDefaultRootDir()))) {
            return dir;
        }
        String typed = Config.getContentDir(type == MediaDetail.TYPE_VIDEO ? Config.ContentDir.VIDEO : Config.ContentDir.AUDIO);
        return typed != null ? typed : dir;
    }

    /** Replaces the characters a file name can't hold. */
    public static String toFileName(String name) {
        return name == null ? null : name.replaceAll(ILLEGAL, "_").trim();
    }

    /** title.ext for a format, the title made safe for a file name. */
    public static String buildFileName(String title, Format format) {
        String base = toFileName(title);
        if (TextUtils.isEmpty(base)) {
            base = "video";
        }
        if (base.length() > 100) {
            base = base.substring(0, 100);
        }
        String ext = format == null ? null : format.getExtension();
        if (TextUtils.isEmpty(ext) && format != null) {
            ext = extensionFromMimeType(format.getMimeType());
        }
        return TextUtils.isEmpty(ext) || base.endsWith("." + ext) ? base : base + "." + ext;
    }

    public static String buildTaskKey(VideoInfo videoInfo, Format format) {
        return (videoInfo == null ? "" : videoInfo.getUrl()) + "|" + format.getDownloadUrl();
    }

    /** A VideoInfo for one media file found on a page. */
    public static VideoInfo buildVideoInfo(String pageUrl, String mediaUrl, String mimeType, String title, String thumbnailUrl) {
        String ext = extensionFromMimeType(mimeType);
        if (ext == null) {
            ext = MimeTypeMap.getFileExtensionFromUrl(mediaUrl);
        }
        List<Format> formats = new ArrayList<>();
        formats.add(new Format(mediaUrl, mimeType, ext, mimeType, ext, 0));
        String name = title != null ? title : VideoTitleUtils.getTitleFromPath(mediaUrl.replaceAll("[?#].*", ""));
        return new VideoInfo(pageUrl, name, thumbnailUrl, 0, formats);
    }

    /**
     * Starts downloading format into dir under fileName (the title when empty), with the format's
     * extension; sourceTag says where it came from.
     */
    public static TaskInfo download(VideoInfo videoInfo, Format format, String dir, String fileName, String sourceTag,
                                    boolean fromToast, boolean apply) {
        String title = videoInfo == null ? null : videoInfo.getTitle();
        String name = buildFileName(TextUtils.isEmpty(fileName) ? title : fileName, format);
        return DownloadTaskManager.add(format.getDownloadUrl(), dir, name, title != null ? title : name,
                format.getMimeType(), buildTaskKey(videoInfo, format), sourceTag);
    }

    /**
     * The URL that a search query stands for ("example.com/a" gives "http://example.com/a", and a
     * host with a port such as "localhost:8080/a" is an address too), or null.
     */
    public static String resolveQuery(String query) {
        String text = query == null ? "" : query.trim();
        if (text.contains(" ") || !android.util.Patterns.WEB_URL.matcher(text).matches()
                && !text.matches("([a-z]+://)?[\\w.-]+:\\d+(/.*)?")) {
            return null;
        }
        return text.contains("://") ? text : "http://" + text;
    }
}
