package com.wandoujia.base.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtil {
    /** The site a URL comes from: its host without a leading "www." or "m."; "" when there is none. */
    public static String getSourceFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return "";
        }
        if (host.startsWith("www.")) {
            return host.substring(4);
        }
        return host.startsWith("m.") ? host.substring(2) : host;
    }
}
