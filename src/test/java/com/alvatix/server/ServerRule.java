package com.alvatix.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvatix.premium.activity.CommonMixedListActivity;
import com.alvatix.premium.configs.Config;
import com.mobiu.downloader.R;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Callable;

/**
 * The server stand-in on a free port for one test, with the app's API URL pointed at it
 * ({@code @Rule public final ServerRule server = ServerRule.start();}); and the steps that tests share.
 */
public class ServerRule extends AppServer implements TestRule {
    private ServerRule() throws IOException {
        super(0);
    }

    public static ServerRule start() {
        try {
            return new ServerRule();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Config.setCustomApiUrl(url());
                try {
                    base.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }

    /** Idles the main looper until the condition holds; fails after 300 tries and 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (i >= 300 && System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Opens CommonMixedListActivity at a list path, such as "/list/feedStream". */
    public static CommonMixedListActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonMixedListActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.portal.example" + path));
        return Robolectric.buildActivity(CommonMixedListActivity.class, intent).setup().get();
    }

    /** The list page that the activity shows. */
    public static Fragment page(CommonMixedListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.k9);
    }

    /** The first web view in a view tree, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
