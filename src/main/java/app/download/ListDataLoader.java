package app.download;

import com.wandoujia.em.common.proto.ListPageResponse;

import rx.Observable;

/** Loads the pages of one list: the page from offset (null: the first), at most size items. */
public interface ListDataLoader<T> {
    Observable<ListPageResponse> load(String offset, int size, boolean refresh);
}
