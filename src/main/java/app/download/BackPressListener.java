package app.download;

/**
 * A screen part that may consume the back press; true when it did.
 */
public interface BackPressListener {
    boolean onBackPressed();
}
