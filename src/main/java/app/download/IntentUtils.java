/*
 * Formats an intent for logs as its toUri(0) string followed by each extra as " key=value"; a null
 * intent gives "null".
 */
package app.download;

import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentUtils {

    /** The intent with its extras, for logs. */
    public static String toDebugString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(intent.toUri(0));
        // An intent with no extras prints just its URI.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                builder.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return builder.toString();
    }
}
