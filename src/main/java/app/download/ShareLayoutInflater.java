package app.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates layouts for views and lists.
 */
public class ShareLayoutInflater {
    /** Inflates layoutId with parent's layout params, without attaching it. */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /** A toast of the text, Toast.LENGTH_SHORT or LENGTH_LONG. */
    public static void show(String text, int duration) {
        android.widget.Toast.makeText(com.alvatix.premium.app.PhoenixApplication.getAppContext(), text, duration).show();
    }

    /** Inflates layoutId for a dialog or a window, without a parent. */
    public static View inflate(android.content.Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** A toast of the string resource, Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). */
    public static void showToast(int textRes, int duration) {
        android.content.Context context = com.alvatix.premium.app.PhoenixApplication.getAppContext();
        show(context.getString(textRes), duration);
    }

    /** Same as showToast. */
    public static void showMessage(int textRes, int duration) {
        showToast(textRes, duration);
    }
}
