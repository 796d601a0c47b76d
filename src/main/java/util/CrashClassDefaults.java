package util;

/**
 * Built-in lists of the classes whose crashes are ignored, used while the server sends none.
 */
public class CrashClassDefaults {
    public static final String[] GMS_CRASH_CLASSES = {"com.google.android.gms"};
    public static final String[] MIUI_BITMAP_CRASH_CLASSES = {"android.graphics.Bitmap"};
}
