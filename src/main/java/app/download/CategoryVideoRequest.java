package app.download;

import android.net.Uri;

/** The page requests of the videos of one category (/list/category?id=...). */
public class CategoryVideoRequest extends PageRequestBuilder {
    public CategoryVideoRequest(String category) {
        super(Uri.parse("/list/category").buildUpon()
                .appendQueryParameter("id", category == null ? "" : category).build().toString());
    }
}
