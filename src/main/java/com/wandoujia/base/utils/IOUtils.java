package com.wandoujia.base.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more to do with a stream that is done
        }
    }
}
