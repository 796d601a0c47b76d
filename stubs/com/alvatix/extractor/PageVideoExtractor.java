package com.alvatix.extractor;

import com.alvatix.extractor.pluginlib.models.Format;
import com.alvatix.extractor.pluginlib.models.VideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alvatix.videoPlayer.preload.PreloadFormat;

import app.download.ExtractCallback;
import app.download.VideoExtractor;

/**
 * Stand-in for the video extractor plugin (not available here). It works on what it is given: a
 * direct media URL gives one Format whose type and size come from the response; an HTML page gives
 * the media of its video and source tags and its og:video meta tags.
 */
public class PageVideoExtractor implements VideoExtractor {
    private static final Pattern TAG = Pattern.compile("<(video|source|meta)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*')");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean isSupported(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public boolean isKnownSite(String url) {
        return false;
    }

    @Override
    public boolean canExtract(String url) {
        return isSupported(url);
    }

    /** Pages and media files give muxed streams: video and audio are never split here. */
    @Override
    public boolean supports(PreloadFormat format) {
        return false;
    }

    @Override
    public Format[] extract(Format format, List<Format> formats) {
        return new Format[]{format};
    }

    @Override
    public VideoInfo extract(String url, String cookie, boolean forceRefresh, boolean fromPlayer, ExtractCallback callback,
                             String from, String purpose, long cacheTime) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            String type = mimeOf(conn.getContentType());
            if (type.startsWith("video/") || type.startsWith("audio/")) {
                long size = conn.getContentLengthLong();
                conn.disconnect();
                String name = nameOf(url);
                List<Format> formats = new ArrayList<>();
                formats.add(new Format(url, type, extOf(type), type, extOf(type), Math.max(size, 0)));
                return new VideoInfo(url, name, null, 0, formats);
            }
            if (!type.contains("html")) {
                conn.disconnect();
                return null;
            }
            String html = read(conn.getInputStream());
            conn.disconnect();
            Map<String, String> media = new LinkedHashMap<>();
            String title = null;
            Matcher m = TAG.matcher(html);
            while (m.find()) {
                Map<String, String> attrs = attrs(m.group(2));
                String tag = m.group(1).toLowerCase();
                if (tag.equals("meta")) {
                    String prop = attrs.get("property");
                    if ("og:title".equals(prop)) {
                        title = attrs.get("content");
                    } else if (("og:video".equals(prop) || "og:video:url".equals(prop)) && attrs.get("content") != null) {
                        media.put(new URL(new URL(url), attrs.get("content")).toString(), null);
                    }
                } else if (attrs.get("src") != null) {
                    media.put(new URL(new URL(url), attrs.get("src")).toString(), attrs.get("type"));
                }
            }
            if (title == null) {
                Matcher t = TITLE.matcher(html);
                title = t.find() ? t.group(1).trim() : nameOf(url);
            }
            List<Format> formats = new ArrayList<>();
            for (Map.Entry<String, String> e : media.entrySet()) {
                HttpURLConnection head = (HttpURLConnection) new URL(e.getKey()).openConnection();
                head.setRequestMethod("HEAD");
                String mime = e.getValue() != null ? mimeOf(e.getValue()) : mimeOf(head.getContentType());
                if (head.getResponseCode() / 100 == 2) {
                    String ext = extOf(mime);
                    formats.add(new Format(e.getKey(), mime, ext + " " + (formats.size() + 1), mime, ext,
                            Math.max(head.getContentLengthLong(), 0)));
                }
                head.disconnect();
            }
            return formats.isEmpty() ? null : new VideoInfo(url, title, null, 0, formats);
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, String> attrs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = ATTR.matcher(text);
        while (m.find()) {
            String v = m.group(2);
            map.put(m.group(1).toLowerCase(), v.substring(1, v.length() - 1));
        }
        return map;
    }

    private static String mimeOf(String contentType) {
        if (contentType == null) {
            return "";
        }
        int semi = contentType.indexOf(';');
        return (semi >= 0 ? contentType.substring(0, semi) : contentType).trim().toLowerCase();
    }

    private static String extOf(String mime) {
        int slash = mime.indexOf('/');
        String sub = slash >= 0 ? mime.substring(slash + 1) : mime;
        return sub.equals("mpeg") ? "mp3" : sub.replace("x-", "");
    }

    private static String nameOf(String url) {
        String path = url.replaceAll("[?#].*", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
