/*
 * A Retrofit interface for two GET endpoints that each return an UpgradeConfig as an Observable,
 * both sent with country and language query parameters. Factory builds the client on Config's base
 * URL and parses replies with Gson.
 */
package app.download;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.selfupgrade.incremental_upgrade.UpgradeConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app server's upgrade check: the upgrade for this build, and the latest version.
 */
public interface UpgradeApi {

    @GET("v1/upgrade/self")
    Observable<UpgradeConfig> fetchSelfUpgrade(@Query("country") String country, @Query("language") String language);

    @GET("v1/upgrade/latest")
    Observable<UpgradeConfig> fetchLatestUpgrade(@Query("country") String country, @Query("language") String language);

    final class Factory {
        private Factory() {
        }

        /** An UpgradeApi on the server that Config names. */
        public static UpgradeApi create() {
            // Retrofit rejects a base URL without a trailing slash, so one is added when missing
            // so that relative paths like v1/upgrade/self resolve under it.
            String base = Config.getApiBaseUrl();
            return new Retrofit.Builder()
                .baseUrl(base.endsWith("/") ? base : base + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(UpgradeApi.class);
        }
    }
}
