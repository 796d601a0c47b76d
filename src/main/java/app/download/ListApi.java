package app.download;

import com.alvatix.mixed_list.data.CacheControl;
import com.alvatix.premium.configs.Config;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The client of the app's server (Config.getApiBaseUrl): list pages by their URL, music tag
 * candidates, and the posts that change the signed-in user's history, loved items and follows.
 */
public class ListApi {
    private static ListApi instance;
    private final String baseUrl;
    private final Service service;

    interface Service {
        @GET
        Observable<ListPageResponse> list(@Url String url, @Query("offset") String offset,
                @Query("size") Integer size, @Header("Cache-Control") String cacheControl);

        @FormUrlEncoded
        @POST("v1/history/add")
        Observable<Void> addHistory(@Field("url") String url, @Field("title") String title);

        @FormUrlEncoded
        @POST("v1/history/remove")
        Observable<Void> removeHistory(@Field("url") List<String> urls);

        @POST("v1/history/clear")
        Observable<Void> clearHistory();

        @FormUrlEncoded
        @POST("v1/favorites/remove")
        Observable<Void> removeFavorites(@Field("type") String type, @Field("key") List<String> keys);

        @FormUrlEncoded
        @POST("v1/favorites/clear")
        Observable<Void> clearFavorites(@Field("type") String type);

        @FormUrlEncoded
        @POST("v1/follow")
        Observable<Void> follow(@Field("userId") String userId);

        @GET("v1/music/meta")
        Observable<List<com.wandoujia.em.common.proto.video.MusicMetaBean>> musicMeta(@Query("title") String title,
                @Query("artist") String artist);

        @FormUrlEncoded
        @POST("v1/account")
        Observable<com.alvatix.account.api.OauthResponse> updateAccount(@Query("client_id") String clientId,
                @Header("Authorization") String accessToken, @Field("userId") String userId,
                @Field("age") long age, @Field("gender") int gender);
    }

    private ListApi(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Service.class);
    }

    /** The client of the server that the API-host setting names now. */
    public static synchronized ListApi getInstance() {
        String baseUrl = Config.getApiBaseUrl();
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new ListApi(baseUrl);
        }
        return instance;
    }

    Service service() {
        return service;
    }

    /**
     * One page of the list at url (a path such as "/list/feedStream?x=1", or a full URL), from
     * offset (null for the first page), at most size cards (size <= 0: the server's default).
     */
    public Observable<ListPageResponse> fetchList(String url, String offset, int size, boolean refresh,
            CacheControl cacheControl) {
        String path = url.startsWith("/") ? url.substring(1) : url;
        boolean noCache = refresh || cacheControl == CacheControl.NO_CACHE;
        return service.list(path, offset, size > 0 ? size : null, noCache ? "no-cache" : null);
    }
}
