/*
 * Picks the share target list for one content type from the lazily cached lists in ShareTargets,
 * and keeps it with a MIME string and a flag for whether the type is one of four recognised types.
 * The multiple flag chooses the list for several files at once; otherwise the type string selects
 * the list. Each constructor chains into the three-argument one. The first constructor resolves a
 * string resource through the application instance and passes that text on as mimeType.
 */
package app.download;

import com.alvatix.premium.app.PhoenixApplication;

import java.util.List;

public class ShareTargetGroup {

    public String mimeType;
    public List<ShareTarget> targets;
    public boolean hasKnownType;

    public ShareTargetGroup(int textRes, String type) {
        this(PhoenixApplication.getInstance().getString(textRes), type);
    }

    public ShareTargetGroup(String mimeType, String type) {
        this(mimeType, type, false);
    }

    /**
     * hasKnownType is set before loading targets, because the default branch of loadTargetsForMime
     * reads it.
     */
    public ShareTargetGroup(String mimeType, String type, boolean multiple) {
        this.mimeType = mimeType;
        this.hasKnownType = isSupportedMime(type);
        if (multiple) {
            loadDefaultTargets();
        } else {
            loadTargetsForMime(type);
        }
    }

    private void loadDefaultTargets() {
        targets = ShareTargets.getMultiTargets(PhoenixApplication.getInstance());
    }

    /**
     * Each case returns a shared cached list from ShareTargets rather than a copy, so changing
     * targets here also changes that cache.
     */
    private void loadTargetsForMime(String type) {
        switch (type) {
            case "application/vnd.android.package-archive":
                targets = ShareTargets.getFileTargets(PhoenixApplication.getInstance());
                break;
            case "audio/*":
                targets = ShareTargets.getAudioTargets(PhoenixApplication.getInstance());
                break;
            case "video/*":
                targets = ShareTargets.getVideoTargets(PhoenixApplication.getInstance());
                break;
            case "*/*":
                targets = ShareTargets.getDefaultTargets(PhoenixApplication.getInstance());
                break;
            // Other types fall back to the in-memory text targets, queried once.
            default:
                ShareTargets.initAllTargets(PhoenixApplication.getInstance());
                targets = hasKnownType
                        ? ShareTargets.getDefaultTargets(PhoenixApplication.getInstance())
                        : ShareTargets.getCachedTargets();
                break;
        }
    }

    /**
     * Lists exactly the same four type strings as the explicit cases in loadTargetsForMime, so the
     * flag is true only for types that have their own list.
     */
    private boolean isSupportedMime(String type) {
        return "application/vnd.android.package-archive".equals(type) || "audio/*".equals(type)
                || "video/*".equals(type) || "*/*".equals(type);
    }
}
