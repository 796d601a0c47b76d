/*
 * reportToken reads the FCM token from GlobalConfig and, when there is one, schedules send on an
 * IoScheduler worker. send builds the URL from Config's API base, writes the form body and reads
 * the status code. The single shared instance keeps no state between calls. Exceptions are logged
 * and turned into false.
 */
package app.download;

import android.text.TextUtils;

import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.config.GlobalConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the push token to the app server (POST v1/push/token, form field "token"), off the main
 * thread.
 */
public class PushTokenReporter {
    private static final PushTokenReporter INSTANCE = new PushTokenReporter();

    public static PushTokenReporter getInstance() {
        return INSTANCE;
    }

    public void reportToken() {
        final String token = GlobalConfig.getFcmToken();
        // A null or empty token is not sent at all.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The worker keeps the blocking network call off the caller's thread, and send's result is
        // dropped here.
        IoScheduler.SCHEDULER.createWorker().schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                send(token);
            }
        });
    }

    /** Posts token; true when the server took it. */
    boolean send(String token) {
        HttpURLConnection conn = null;
        try {
            String base = Config.getApiBaseUrl();
            // A slash is added only when the base lacks one: both "x/api" and "x/api/" give
            // "x/api/v1/push/token".
            conn = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "v1/push/token").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // try-with-resources closes the body stream before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
            }
            // Any 2xx status counts as success: 204 / 100 is 2, while 302 gives 3.
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            ProductionEnv.logException(e);
            return false;
        } finally {
            // Runs on success and failure alike; conn is still null if building the URL or opening
            // the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
