/*
 * Sorts media into audio, video or image, either by MIME type prefix or by file extension.
 * Matching ignores case. Inputs are lowercased with Locale.US so the result does not depend on the
 * device language.
 */
package com.alvatix.extractor.pluginlib.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What kind of media a file extension names.
 */
public final class MediaUtil {
    public enum MediaType {
        AUDIO,
        VIDEO,
        IMAGE
    }

    /**
     * Entries are lowercase, because lookups lowercase the extension before checking the set.
     */
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma", "amr"));
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "webm", "mkv", "avi", "mov", "flv", "m4v", "ts", "mpg", "mpeg", "wmv"));

    /** The kind of a MIME type ("video/mp4" is VIDEO), or null for other types. */
    public static MediaType getMediaType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // A mixed-case type such as "Video/MP4" lowercases to "video/mp4" and gives VIDEO.
        String type = mimeType.toLowerCase(Locale.US);
        if (type.startsWith("video/")) {
            return MediaType.VIDEO;
        }
        if (type.startsWith("audio/")) {
            return MediaType.AUDIO;
        }
        if (type.startsWith("image/")) {
            return MediaType.IMAGE;
        }
        return null;
    }

    public static boolean isMp3(String ext) {
        return "mp3".equalsIgnoreCase(ext);
    }

    public static boolean isM4a(String ext) {
        return "m4a".equalsIgnoreCase(ext);
    }

    public static boolean isAudioExtension(String ext) {
        return ext != null && AUDIO.contains(ext.toLowerCase(Locale.US));
    }

    /** mediaType as Format.getMediaType gives it ("video", "audio", ...). */
    public static boolean isVideo(String mediaType) {
        // Case-sensitive, unlike the extension checks: "Video" gives false.
        return "video".equals(mediaType);
    }

    /**
     * Only audio and video count: "MP4" gives true, and an image extension such as "jpg" gives
     * false.
     */
    public static boolean isMediaExtension(String ext) {
        return isAudioExtension(ext) || (ext != null && VIDEO.contains(ext.toLowerCase(Locale.US)));
    }
}
