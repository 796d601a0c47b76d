package com.alvatix.premium.utils;

/**
 * The app's launcher shortcuts.
 */
public class ShortcutUtil {
    public enum ShortcutType {
        DOWNLOADER,
        MUSIC
    }
}
