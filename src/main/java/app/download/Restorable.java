package app.download;

/**
 * Marks a page that rebuilds its own state (current tab, last URL) when its host is recreated.
 */
public interface Restorable {
}
