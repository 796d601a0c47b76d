/*
 * Shows a toast from a string resource or from text, always through the application context rather
 * than the caller's.
 */
package app.download;

import android.content.Context;
import android.widget.Toast;

import com.alvatix.premium.app.PhoenixApplication;

public class ToastUtil {
    public static void show(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text, int duration) {
        Toast.makeText(PhoenixApplication.getAppContext(), text, duration).show();
    }
}
