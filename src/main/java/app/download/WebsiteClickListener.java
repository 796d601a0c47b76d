/*
 * Keeps a website's name and url, plus an optional referrer, and hands them to
 * NavigationManager.openWebPage when the sub-action fires.
 */
package app.download;

import android.content.Context;

import com.alvatix.premium.NavigationManager;

/**
 * Opens the page the file was downloaded from in the app's browser.
 */
public class WebsiteClickListener implements core.SubActionListener {
    private final Context context;
    private final String websiteName;
    private final String websiteUrl;
    /**
     * Stays null unless withReferrer is called, and is passed along as it is.
     */
    private String referrer;

    public WebsiteClickListener(Context context, String websiteName, String websiteUrl) {
        this.context = context;
        this.websiteName = websiteName;
        this.websiteUrl = websiteUrl;
    }

    /**
     * Returns this listener so the call can be chained onto the constructor.
     */
    public WebsiteClickListener withReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    @Override
    public void onAction() {
        NavigationManager.openWebPage(context, websiteUrl, websiteName, false, referrer);
    }
}
