/*
 * Reads and edits the server-side history through ListApi. Pages come from the history list URL
 * with caching off. Deletes and a full clear are posted to the service, and once the server
 * answers, the list is told to reload through RxBus event 1015.
 */
package app.download;

import com.alvatix.mixed_list.data.CacheControl;
import com.alvatix.util.ProductionEnv;
import com.wandoujia.base.utils.RxBus;
import com.wandoujia.em.common.proto.ListPageResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/** The user's watch history on the app's server. */
public class HistoryApi {
    static final String LIST_URL = "/list/self/history";

    public Observable<ListPageResponse> fetchPage(String offset, int size) {
        // Passing refresh as true already forces the no-cache header, so every page is fetched
        // fresh; the leading slash of LIST_URL is stripped by fetchList.
        return ListApi.getInstance().fetchList(LIST_URL, offset, size, true, CacheControl.NO_CACHE);
    }

    /** Removes one item; the list is told to reload (event 1015) once the server has it. */
    public void remove(HistoryItem item) {
        deleteItems(Collections.singletonList(item)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                RxBus.getInstance().send(1015);
            }
        }, ProductionEnv.debuggingThrowableAction());
    }

    /**
     * Only the URLs are sent; the returned Observable makes no request until it is subscribed, and
     * it sends no reload event of its own.
     */
    public Observable<Void> deleteItems(List<HistoryItem> items) {
        List<String> urls = new ArrayList<>();
        for (HistoryItem item : items) {
            urls.add(item.getUrl());
        }
        return ListApi.getInstance().service().removeHistory(urls);
    }

    public void clearAll() {
        ListApi.getInstance().service().clearHistory().subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                RxBus.getInstance().send(1015);
            }
        }, ProductionEnv.debuggingThrowableAction());
    }
}
