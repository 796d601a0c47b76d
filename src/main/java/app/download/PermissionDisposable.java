package app.download;

/**
 * A pending permission request; once disposed, its answer is no longer delivered.
 */
public interface PermissionDisposable {
    void dispose();
}
