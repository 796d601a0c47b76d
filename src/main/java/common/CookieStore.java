/*
 * Removes all WebView cookies asynchronously, with no completion callback.
 */
package common;

import android.webkit.CookieManager;

/** The browser's cookies. */
public class CookieStore {
    public void clear() {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
