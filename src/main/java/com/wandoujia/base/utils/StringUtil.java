package com.wandoujia.base.utils;

public class StringUtil {
    /** The text on one line: line breaks become spaces, and the ends are trimmed. */
    public static String trimLines(String text) {
        return text == null ? null : text.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }
}
