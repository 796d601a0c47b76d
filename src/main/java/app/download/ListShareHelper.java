/*
 * Turns a playlist or snaplist into a plain-text share: both go through send, which builds an
 * ACTION_SEND intent and opens it in a chooser.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/** Shares a list's playlist or snaplist as text through the system's share sheet. */
public class ListShareHelper {

    public void share(Activity activity, PlaylistInfo playlist) {
        send(activity, playlist.getTitle(), playlist.getUrl());
    }

    public void shareSnaplist(Activity activity, Snaplist snaplist) {
        // A snaplist has no url of its own here, so a relative detail path is built from its id.
        send(activity, snaplist.getTitle(), "/list/special/detail?id=" + snaplist.getId());
    }

    private void send(Activity activity, String title, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? url : title + " " + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
