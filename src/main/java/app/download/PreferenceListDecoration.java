/*
 * Wraps ListDividerDecoration so the divider switch can be chained onto construction.
 */
package app.download;

import android.content.Context;

/** The settings list's row dividers. */
public class PreferenceListDecoration extends ListDividerDecoration {
    public PreferenceListDecoration(Context context) {
        super(context);
    }

    /**
     * Returns this, so a caller can write new PreferenceListDecoration(context).enable(false).
     */
    public PreferenceListDecoration enable(boolean enable) {
        showDivider(enable);
        return this;
    }
}
