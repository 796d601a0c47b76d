package app.download;

import android.text.TextUtils;

import com.wandoujia.em.common.proto.Card;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/** Keeps the video cards of a page: those with an action that opens the video. */
public class VideoListParser implements Func1<ListPageResponse, ListPageResponse> {
    @Override
    public ListPageResponse call(ListPageResponse response) {
        List<Card> videos = new ArrayList<>();
        for (Card card : response.card) {
            if (!TextUtils.isEmpty(card.action)) {
                videos.add(card);
            }
        }
        return response.newBuilder().card(videos).build();
    }
}
