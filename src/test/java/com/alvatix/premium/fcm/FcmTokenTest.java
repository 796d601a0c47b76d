/*
 * Checks that a token passed to FcmService.onNewToken reaches the test server: it polls up to 300
 * times at 10 ms, about 3 s, then requires the server to hold exactly that one token.
 */
package com.alvatix.premium.fcm;

import static org.junit.Assert.assertEquals;

import com.alvatix.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest {
    @Rule
    public final ServerRule server = ServerRule.start();

    @Test
    public void aNewTokenIsReportedToTheServer() throws Exception {
        Robolectric.buildService(FcmService.class).create().get().onNewToken("token-42");
        for (int i = 0; i < 300 && server.pushTokens().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("token-42"), server.pushTokens());
    }
}
