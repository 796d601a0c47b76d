package app.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alvatix.exoplayer.impl.VideoDetailInfo;
import com.alvatix.mixed_list.data.CacheControl;
import com.alvatix.premium.dialog.WindowPermissionActivity;
import com.alvatix.premium.playback.window.WindowPlaybackService;
import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * Plays the videos of a snaplist's cards (the "url" of a card's action) in the floating player,
 * and fetches the snaplist's pages from the app's server.
 */
public class PlaybackHelper {
    private final Context context;
    private String nextOffset;
    private String playingKey;

    public PlaybackHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The first page (page 0) of the list at url, or the page after the last one fetched. */
    public Observable<ListPageResponse> requestPage(boolean useCache, int page, String url) {
        return ListApi.getInstance().fetchList(url, page == 0 ? null : nextOffset, 20, !useCache,
                useCache ? CacheControl.NORMAL : CacheControl.NO_CACHE)
                .doOnNext(new Action1<ListPageResponse>() {
                    @Override
                    public void call(ListPageResponse response) {
                        nextOffset = response.nextOffset;
                    }
                });
    }

    /** The list's cards now: a playing video whose card left the list stops. */
    public void updateCards(List<Card> cards) {
        for (Card card : cards) {
            if (TextUtils.equals(playingKey, CardUtils.getCardKey(card))) {
                return;
            }
        }
        stop();
    }

    /** Plays card's video; false when the card has none. */
    public boolean play(Card card) {
        VideoDetailInfo info = new VideoDetailInfo();
        info.videoUrl = videoUrl(card);
        if (TextUtils.isEmpty(info.videoUrl)) {
            return false;
        }
        info.title = CardUtils.getCardTitle(card);
        playingKey = CardUtils.getCardKey(card);
        Intent intent = IntentBuilder.buildVideoIntent(info);
        if (WindowPlayUtils.needRequestPermission()) {
            context.startActivity(intent.setClass(context, WindowPermissionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (WindowPlayUtils.canPlayInWindow()) {
            WindowPlaybackService.Companion.playWindow(context, intent);
        }
        return true;
    }

    /** The video of card: the "url" of its action; null when it has none. */
    static String videoUrl(Card card) {
        Intent action = card.action == null ? null : DeepLinkUtils.toIntent(card.action);
        Uri data = action == null ? null : action.getData();
        return data != null && data.isHierarchical() ? data.getQueryParameter("url") : null;
    }

    /** Stops the video playing, if any. */
    public void stop() {
        if (playingKey != null) {
            playingKey = null;
            WindowPlaybackService.Companion.hideWindow(context);
        }
    }
}
