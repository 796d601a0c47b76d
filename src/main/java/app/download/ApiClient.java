/*
 * Singleton that downloads a named config over HTTP and stores it in the online config. A caller
 * builds a Request from a path under the server's base URL plus query values. fetch then runs a
 * blocking OkHttp GET on the IO scheduler. A successful body is stored with Config.putConfigs
 * under the given name, and then onKept runs; any failure is only printed.
 */
package app.download;

import android.net.Uri;

import com.alvatix.premium.configs.Config;
import com.alvatix.util.ProductionEnv;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Fetches a named config from the app server (Config.getApiBaseUrl) and keeps the answer in the
 * online config under that name.
 */
public final class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();
    /**
     * One OkHttp client serves all fetches, so its connection pool and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** A GET of a path under the server, with query values. */
    public static final class Request {
        private final Uri.Builder uri;

        public Request(String path) {
            String base = Config.getApiBaseUrl();
            // A slash is added only when base lacks one: base ".../api" with path "v1/x" gives
            // ".../api/v1/x", as does base ".../api/".
            uri = Uri.parse((base.endsWith("/") ? base : base + "/") + path).buildUpon();
        }

        public Request param(String name, String value) {
            // Values are percent-encoded, and repeating a name adds a repeated parameter.
            uri.appendQueryParameter(name, value);
            return this;
        }

        String url() {
            return uri.build().toString();
        }
    }

    public void fetch(final String name, final Request request) {
        fetch(name, request, null);
    }

    /** As fetch(name, request); then, once the answer is kept, runs onKept (off the main thread). */
    public void fetch(final String name, final Request request, final Action0 onKept) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // execute blocks the calling thread, which is why the callable is subscribed on
                // Schedulers.io().
                Response response = client.newCall(new okhttp3.Request.Builder().url(request.url()).build()).execute();
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx answers become errors, so an error page is never stored as
                        // config.
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    return response.body().string();
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // exception was thrown.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String body) {
                // Runs on the IO thread, since no observeOn is set; the whole body is stored as a
                // single value keyed by name.
                Config.putConfigs(Collections.singletonMap(name, body), false);
                if (onKept != null) {
                    onKept.call();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error nothing is stored, onKept does not run and the caller is not told.
                ProductionEnv.printStacktrace(throwable);
            }
        });
    }
}
