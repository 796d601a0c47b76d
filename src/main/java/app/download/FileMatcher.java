package app.download;

/** Decides whether a file, given by its path, is one that a scan looks for. */
public interface FileMatcher {
    boolean matches(String path);
}
