/*
 * Registers itself with the system clipboard when created and, on each primary clip change, scans
 * the first item's text for the first web or magnet link. It passes that link to the listener
 * unless it equals the link passed last time. release unregisters and drops the listener, after
 * which no more links are delivered.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the clipboard and tells the listener about the first link in each new clip.
 */
public class ClipboardMonitor implements ClipboardManager.OnPrimaryClipChangedListener {
    private static final Pattern LINK = Pattern.compile("(https?://\\S+|magnet:\\?\\S+)", Pattern.CASE_INSENSITIVE);
    private final ClipboardManager clipboard;
    private ClipboardListener listener;
    /**
     * The last link handed to the listener; changes that deliver nothing leave it as it is.
     */
    private String lastLink;

    private ClipboardMonitor(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(this);
    }

    public static ClipboardMonitor create(Context context) {
        return new ClipboardMonitor(context);
    }

    public void setListener(ClipboardListener listener) {
        this.listener = listener;
    }

    public void release() {
        clipboard.removePrimaryClipChangedListener(this);
        listener = null;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item's text is scanned; with no listener set, the change is ignored and
        // lastLink stays unchanged.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null || listener == null) {
            return;
        }
        Matcher matcher = LINK.matcher(clip.getItemAt(0).getText());
        // The same link copied again is not offered twice in a row.
        if (matcher.find() && !TextUtils.equals(matcher.group(1), lastLink)) {
            lastLink = matcher.group(1);
            listener.onClip(lastLink);
        }
    }
}
