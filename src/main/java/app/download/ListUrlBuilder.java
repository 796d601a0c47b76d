package app.download;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URLs of the header lists that a feed page names in its own query: carousel_url and feed_url,
 * and the list of tags related to a tag.
 */
public final class ListUrlBuilder {
    private ListUrlBuilder() {
    }

    public static Uri carouselUri(String sourceUrl) {
        return queryUri(sourceUrl, "carousel_url");
    }

    public static Uri feedUri(String sourceUrl) {
        return queryUri(sourceUrl, "feed_url");
    }

    public static Uri relatedTagsUri(String baseUrl, Long tagId, String tagName) {
        Uri.Builder builder = Uri.parse(TextUtils.isEmpty(baseUrl) ? "/list/tags/related" : baseUrl).buildUpon()
                .appendQueryParameter("tagId", String.valueOf(tagId));
        if (!TextUtils.isEmpty(tagName)) {
            builder.appendQueryParameter("tagName", tagName);
        }
        return builder.build();
    }

    private static Uri queryUri(String sourceUrl, String name) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return null;
        }
        String value = Uri.parse(sourceUrl).getQueryParameter(name);
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }
}
