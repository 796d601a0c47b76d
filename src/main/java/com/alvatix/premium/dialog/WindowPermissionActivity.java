package com.alvatix.premium.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.alvatix.premium.playback.window.WindowPlaybackService;

import app.download.WindowPlayUtils;

/**
 * Asks for the permission to draw over other apps, then hands the video it was given to the
 * floating window; without the permission the video stays where it was.
 */
public class WindowPermissionActivity extends Activity {
    private static final int REQUEST_OVERLAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY && WindowPlayUtils.canPlayInWindow()) {
            WindowPlaybackService.Companion.playWindow(this, new Intent(getIntent()));
        }
        finish();
    }
}
