/*
 * Builds a Retrofit client on each call against the configured API base URL, packs the share
 * fields into a GenerateRequest and posts it to requestUrl. The call runs on the IO scheduler and
 * results come back on the Android main thread. Nothing is sent until the returned Observable is
 * subscribed.
 */
package app.download;

import com.alvatix.premium.configs.Config;
import com.alvatix.premium.share.request.GenerateRequest;
import com.alvatix.premium.share.request.SharelinkResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Posts a GenerateRequest to the app server; the answer comes on the main thread. */
public class ShareLinkApiImpl implements ShareLinkApi {

    interface Service {
        @POST
        Observable<SharelinkResponse> generate(@Url String url, @Body GenerateRequest request);
    }

    @Override
    public Observable<SharelinkResponse> getShareLink(String requestUrl, String type, String originUrl,
                                                      String title, int duration, String previewImageUrl,
                                                      String vid, String channelId, String channelName) {
        // Retrofit requires the base URL to end in a slash, so one is added when it is missing; a
        // base of ".../api" becomes ".../api/".
        String base = Config.getApiBaseUrl();
        Service service = new Retrofit.Builder()
                .baseUrl(base.endsWith("/") ? base : base + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
        // Duration is sent as text and left null when zero or negative; for example 95 becomes
        // "95" and 0 becomes null.
        GenerateRequest request = new GenerateRequest.Builder()
                .type(type)
                .originUrl(originUrl)
                .title(title)
                .duration(duration > 0 ? String.valueOf(duration) : null)
                .vid(vid)
                .channelId(channelId)
                .build();
        // The request runs on the IO scheduler and the subscriber is called on the main thread, so
        // callers can touch views directly.
        return service.generate(requestUrl, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
