package util;

/**
 * Screens that show the app's pop-ups.
 */
public class PopupController {
    /** A screen that hosts pop-ups. */
    public interface PopupHost {
    }
}
