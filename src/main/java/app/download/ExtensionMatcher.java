/*
 * Base for file matchers, with a test for whether a path equals an item or ends with it as a
 * dotted extension.
 */
package app.download;

public abstract class ExtensionMatcher implements FileMatcher {
    public static boolean isSameOrSuffix(String path, String item) {
        return path != null && (path.equals(item) || path.endsWith("." + item));
    }
}
