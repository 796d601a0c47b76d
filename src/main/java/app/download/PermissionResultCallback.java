package app.download;

/**
 * Hears the answer to a permission request.
 */
public interface PermissionResultCallback<T> {
    void onResult(T result) throws Exception;
}
