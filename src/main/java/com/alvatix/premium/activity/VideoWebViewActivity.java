package com.alvatix.premium.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mobiu.downloader.R;
import com.alvatix.media.MediaFileScanner;
import com.alvatix.premium.NavigationManager;
import com.alvatix.premium.action.GlobalDownloadAction;
import com.alvatix.premium.app.PhoenixApplication;
import com.alvatix.premium.configs.Config;
import com.alvatix.premium.fragment.VideoWebViewFragment;

import app.download.Injector;
import app.download.PermissionDisposable;
import app.download.PermissionRequester;
import app.download.PermissionResultCallback;

public class VideoWebViewActivity extends BaseSwipeBackActivity implements VideoWebViewFragment.UrlListener {

    private PermissionDisposable permissionSubscription;

    protected boolean needsHomeNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.getComponent(this).inject(this);
        setContentView(R.layout.bo);
        // The running-download count over the page, opening My files' downloads.
        GlobalDownloadAction downloadAction = GlobalDownloadAction.attach(this);
        if (downloadAction != null) {
            getLifecycle().addObserver(downloadAction);
        }
        // Subclasses decide which intents are accepted. A false result finishes the screen before
        // the permission is requested.
        if (!isIntentValid(getIntent())) {
            finish();
            return;
        }
        // Storage write permission is asked for at creation. A denial finishes the screen.
        permissionSubscription = new PermissionRequester(this)
                .request(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new PermissionResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean changed) throws Exception {
                        if (changed) {
                            // A negative last scan time triggers a media scan once the permission
                            // is granted.
                            if (Config.getLastScanMediaStoreTime() < 0) {
                                // trigger media scan
                                PhoenixApplication.getMediaScanner().scan(MediaFileScanner.From.APPLICATION_FIRST_LAUNCH);
                            }
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent. Unlike onCreate, an invalid
        // intent does not finish the screen here.
        setIntent(intent);
        isIntentValid(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped one at a time before back leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUrlChanged(String url) {

    }

    protected boolean isIntentValid(Intent intent) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionSubscription != null) {
            // The pending permission request is disposed so its result is no longer delivered.
            permissionSubscription.dispose();
            permissionSubscription = null;
        }
        // When set, the home screen is opened as this one goes away.
        if (needsHomeNavigation) {
            NavigationManager.openHome(this);
        }
    }


    public interface ActivityComponent {
        void inject(VideoWebViewActivity activity);
    }

}
