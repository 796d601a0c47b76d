/*
 * Wraps the app server's favorites endpoints through ListApi. The loved-video and loved-snaplist
 * pages are fetched with NO_CACHE, and removals return an Observable to the caller. The clear
 * calls subscribe themselves and post the list's bus event on success.
 */
package app.download;

import com.alvatix.graph.api.type.FavoriteType;
import com.alvatix.mixed_list.data.CacheControl;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * The user's loved videos and snaplists on the app's server. A change is announced on the bus
 * with the list's event (1016 videos, 1017 snaplists) once the server has it.
 */
public class FavoriteApi {

    /**
     * Each page is requested with CacheControl.NO_CACHE; offset and size select the page.
     */
    public Observable<ListPageResponse> requestLovedVideos(String offset, int size) {
        return ListApi.getInstance().fetchList("/list/self/loved/videos", offset, size, true, CacheControl.NO_CACHE);
    }

    public Observable<ListPageResponse> requestLovedSnaplists(String offset, int size) {
        return ListApi.getInstance().fetchList("/list/self/loved/snaplists", offset, size, true, CacheControl.NO_CACHE);
    }

    public Observable<Void> removeFavorites(FavoriteType type, List<String> keys) {
        return ListApi.getInstance().service().removeFavorites(type.name(), keys);
    }

    public Observable<Void> removeSnaplist(Snaplist snaplist) {
        // A snaplist is removed as a Playlist favorite keyed by its media key.
        return removeFavorites(FavoriteType.Playlist, Collections.singletonList(snaplist.getMediaKey()));
    }

    public void clearLovedVideos() {
        clear(FavoriteType.Video, 1016);
    }

    public void clearLovedSnaplists() {
        clear(FavoriteType.Playlist, 1017);
    }

    private void clear(FavoriteType type, final int event) {
        // The bus event is sent only from the success action; a failed clear goes to the debugging
        // throwable action and announces nothing.
        ListApi.getInstance().service().clearFavorites(type.name()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                RxBus.getInstance().send(event);
            }
        }, ProductionEnv.debuggingThrowableAction());
    }
}
