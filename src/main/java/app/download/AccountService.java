package app.download;

import com.alvatix.account.api.OauthResponse;
import com.alvatix.account.api.UpdateUserInfoRequest;
import com.alvatix.premium.configs.Config;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** The account API of the app's server (Config.getApiBaseUrl): profile changes. */
public class AccountService {
    private static final AccountService INSTANCE = new AccountService();
    private String baseUrl;
    private Service service;

    interface Service {
        @FormUrlEncoded
        @POST("v1/account")
        Observable<OauthResponse> update(@Query("client_id") String clientId, @Header("Authorization") String accessToken,
                @Field("userId") String userId, @Field("age") long age, @Field("gender") int gender);
    }

    public static AccountService getInstance() {
        return INSTANCE;
    }

    public Observable<OauthResponse> updateUserInfo(String clientId, String accessToken, UpdateUserInfoRequest request) {
        return service().update(clientId, accessToken, request.userId, request.age, request.gender);
    }

    private synchronized Service service() {
        String base = Config.getApiBaseUrl();
        if (service == null || !base.equals(baseUrl)) {
            baseUrl = base;
            service = new Retrofit.Builder()
                    .baseUrl(base.endsWith("/") ? base : base + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }
}
