package app.download;

/**
 * Told about each link copied to the clipboard.
 */
public interface ClipboardListener {
    void onClip(String link);
}
