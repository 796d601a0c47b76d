/*
 * Sends an install-referrer broadcast to the app and checks what its receiver stores in the
 * referrer preferences: each key=value pair of the referrer string, with percent escapes decoded.
 */
package com.alvatix.premium.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayRefReceiverTest {

    @Test
    public void theInstallReferrerIsSavedAndAPairWithoutValueIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer has three parts split by &, but broken has no =, so only utm_source and
        // utm_campaign are stored, giving the size of 2 asserted below; spring%20sale decodes to
        // spring sale.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
            .putExtra("referrer", "utm_source=play&broken&utm_campaign=spring%20sale"));
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences referrer = app.getSharedPreferences("com.mobiu.downloader.config.referrer", Context.MODE_PRIVATE);
        assertEquals("play", referrer.getString("utm_source", null));
        // The campaign is read back where the app reads it.
        assertEquals("spring sale", com.wandoujia.base.utils.ApkUtils.getUTMCampaign(app));
        assertEquals(2, referrer.getAll().size());
    }
}
