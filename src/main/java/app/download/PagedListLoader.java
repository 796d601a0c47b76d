/*
 * Each load builds a page request from the offset and fetches that page of the request's list URL
 * through ListApi. It then maps the response through the parser; a refresh skips the cache.
 */
package app.download;

import com.alvatix.mixed_list.data.CacheControl;
import com.wandoujia.em.common.proto.ListPageResponse;

import rx.Observable;

/** Loads the pages that request names from the app's server and passes each through parser. */
public class PagedListLoader<T> implements ListDataLoader<T> {
    private final PageRequestBuilder request;
    private final VideoListParser parser;

    public PagedListLoader(PageRequestBuilder request, VideoListParser parser) {
        this.request = request;
        this.parser = parser;
    }

    @Override
    public Observable<ListPageResponse> load(String offset, int size, boolean refresh) {
        // A null offset is the first page, so it gets direction 0; any other offset gets direction
        // 1.
        PageRequest page = request.build(offset, offset == null ? 0 : 1);
        return ListApi.getInstance().fetchList(page.url, page.offset, size, refresh,
                refresh ? CacheControl.NO_CACHE : CacheControl.NORMAL).map(parser);
    }
}
