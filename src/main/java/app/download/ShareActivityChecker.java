/*
 * Asks the package manager for activities in the WhatsApp package that accept ACTION_SEND with a
 * video MIME type; an empty match list means false.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

/** Whether WhatsApp takes a shared video here. */
public final class ShareActivityChecker {
    private ShareActivityChecker() {
    }

    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage("com.whatsapp");
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
