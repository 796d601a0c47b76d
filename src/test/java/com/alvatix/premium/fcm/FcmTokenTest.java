package com.alvatix.premium.fcm;

import static org.junit.Assert.assertEquals;

import com.alvatix.premium.configs.Config;
import com.alvatix.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest {

    @Test
    public void aNewTokenIsReportedToTheServer() throws Exception {
        AppServer server = new AppServer(0);
        try {
            Config.setCustomApiUrl(server.url());
            Robolectric.buildService(FcmService.class).create().get().onNewToken("token-42");
            for (int i = 0; i < 300 && server.pushTokens().isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertEquals(Collections.singletonList("token-42"), server.pushTokens());
        } finally {
            server.stop();
        }
    }
}
