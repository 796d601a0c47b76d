/*
 * Binds a ShareModel onto a share popup's header views, ties the header's send and copy-link
 * buttons to the SharePopupFragment, and builds one tab per ShareTargetGroup. bindTabs binds the
 * header too, so callers using it need not call bindShareModel. Views are found by id in the given
 * view, and the methods expect those views to be present.
 */
package app.download;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.premium.dialog.DownloadAndSharePopupFragment;
import com.alvatix.premium.share.SharePopupFragment;
import com.alvatix.premium.share.view.AbsShareDialogLayoutImpl;
import com.mobiu.downloader.R;

import java.io.File;
import java.util.List;

/** Fills a share popup's header, its copy-link action and its tabs. */
public final class ShareViewHelper {
    private ShareViewHelper() {
    }

    public static void bindShareModel(View view, ShareModel model) {
        ImageView image = (ImageView) view.findViewById(R.id.share_header_image);
        // Image sources are tried in a fixed order: drawable resource, then local file, then URL.
        // A model with none of them leaves whatever the ImageView already showed.
        if (model.imageRes != 0) {
            ImageLoader2.loadResource(image, model.imageRes);
        } else if (!TextUtils.isEmpty(model.localFilePath)) {
            // Media type 2 (video) gets a cover frame taken from the file, with the share icon as
            // fallback; any other type loads the file itself as an image URI.
            if (model.mediaType == 2) {
                ImageLoader2.loadLocalVideoCover(image, model.localFilePath, R.drawable.ic_nav_share_normal);
            } else {
                image.setImageURI(android.net.Uri.fromFile(new File(model.localFilePath)));
            }
        } else if (!TextUtils.isEmpty(model.imageUrl)) {
            ImageLoader2.loadUrl(image, model.imageUrl);
        }
        ((TextView) view.findViewById(R.id.share_header_title)).setText(model.title);
        ((TextView) view.findViewById(R.id.share_header_subtitle)).setText(model.subtitle);
        ((TextView) view.findViewById(R.id.share_header_type)).setText(model.typeName);
    }

    /**
     * "Copy link" copies the popup's link (its short link when it has one). "Send the video" (not
     * for audio) downloads the video first when it is not on the device, then sends the file
     * (DownloadAndSharePopupFragment, with args: title, target_url or local_file_path, pos).
     */
    public static void bindShareActions(final SharePopupFragment fragment, View view,
                                        AbsShareDialogLayoutImpl.ShareType shareType, final Bundle args) {
        View send = view.findViewById(R.id.share_header_send);
        // The button is hidden for audio shares, but the listener is still set, so a click can
        // only come from other share types.
        send.setVisibility(shareType == AbsShareDialogLayoutImpl.ShareType.TYPE_AUDIO ? View.GONE : View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fragment manager the download dialog cannot be shown, so the click
                // does nothing and the popup stays open.
                if (fragment.getFragmentManager() == null) {
                    return;
                }
                DownloadAndSharePopupFragment dialog = new DownloadAndSharePopupFragment();
                // The caller's Bundle is changed in place: the current short link, which may be
                // null, is added, and then the same Bundle becomes the new dialog's arguments.
                args.putString("share_link", fragment.getShareLink());
                dialog.setArguments(args);
                dialog.show(fragment.getFragmentManager(), "download_and_share");
                // The popup closes only after the download dialog was shown through the same
                // fragment manager.
                fragment.dismissPopup();
            }
        });
        View copy = view.findViewById(R.id.share_header_copy);
        copy.setVisibility(View.VISIBLE);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = fragment.getShareLink();
                // Falls back to the original target_url when there is no short link yet; if both
                // are empty, nothing is copied and the popup stays open.
                if (TextUtils.isEmpty(link)) {
                    link = args.getString("target_url");
                }
                if (!TextUtils.isEmpty(link)) {
                    ShareTargets.copyToClipboard(link);
                    fragment.dismissPopup();
                }
            }
        });
    }

    /** One tab per group, named by it and holding it as its tag. */
    public static void bindTabs(View view, ShareModel model, List<ShareTargetGroup> groups,
                                TabLayout.OnTabSelectedListener listener) {
        bindShareModel(view, model);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.a8b);
        // Old tabs are removed first, so a repeated bind shows only the current groups; a null
        // groups list leaves no tabs.
        tabs.removeAllTabs();
        if (groups != null) {
            for (ShareTargetGroup group : groups) {
                // The tab text is the group's mimeType and the tag is the group itself, so the
                // listener can read the group back with getTag on the selected tab.
                tabs.addTab(tabs.newTab().setText(group.mimeType).setTag(group));
            }
        }
        tabs.addOnTabSelectedListener(listener);
    }
}
