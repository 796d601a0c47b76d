package app.download;

import android.content.Intent;

import com.alvatix.util.ProductionEnv;

import java.net.URISyntaxException;

/** Turns a deep link of the app's server (an intent: URI or a plain URL) into an Intent. */
public final class DeepLinkUtils {
    private DeepLinkUtils() {
    }

    public static Intent toIntent(String url) {
        try {
            return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            ProductionEnv.printStacktrace(e);
            return null;
        }
    }
}
