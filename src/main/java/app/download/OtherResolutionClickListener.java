package app.download;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.alvatix.premium.NavigationManager;

/**
 * Opens the format chooser for the file's source URL, to download it in another resolution.
 */
public class OtherResolutionClickListener implements core.SubActionListener {
    private final Context context;
    private final String url;
    private final String from;

    public OtherResolutionClickListener(Context context, FragmentManager fragmentManager, String url,
                                        String from, String selectedResolution) {
        this.context = context;
        this.url = url;
        this.from = from;
    }

    @Override
    public void onAction() {
        NavigationManager.openUrl(context, url, from);
    }
}
