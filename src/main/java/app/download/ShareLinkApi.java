package app.download;

import com.alvatix.premium.share.request.SharelinkResponse;

import rx.Observable;

/**
 * Asks the app server at requestUrl for a short link to originUrl (see GenerateRequest); type is
 * the kind of content ("url", "video"), vid its id.
 */
public interface ShareLinkApi {
    Observable<SharelinkResponse> getShareLink(String requestUrl, String type, String originUrl,
                                               String title, int duration, String previewImageUrl,
                                               String vid, String channelId, String channelName);
}
