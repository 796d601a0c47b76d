package app.download;

import android.support.v7.widget.RecyclerView;

import com.alvatix.mixed_list.fragment.NetworkMixedListFragment;
import com.wandoujia.em.common.proto.Card;

import java.util.List;

/**
 * Keeps a list's pages coming where scrolling can't ask for them: after a page of the list at its
 * url came, while its cards don't fill the list's view and the server has more, it asks the host
 * for the next page.
 */
public class ListPresenter {
    private final ListModel model;
    private final ListApi dataSource;
    private final String url;
    private final NetworkMixedListFragment host;
    private final Runnable fillCheck = new Runnable() {
        @Override
        public void run() {
            RecyclerView list = host.getRecyclerView();
            if (list != null && host.isFragmentAlive() && !host.isLoading() && model.hasMore()
                    && url.equals(host.getPageUrl()) && dataSource == host.getListRequester()
                    && !list.canScrollVertically(1)) {
                host.loadPageAsync(false, 1);
            }
        }
    };

    private ListPresenter(Builder builder, NetworkMixedListFragment host) {
        this.model = builder.model;
        this.dataSource = builder.dataSource;
        this.url = builder.config == null ? "" : builder.config;
        this.host = host;
    }

    /** A reload starts: a pending check is dropped. */
    public void reset() {
        RecyclerView list = host.getRecyclerView();
        if (list != null) {
            list.removeCallbacks(fillCheck);
        }
    }

    /** A page shows; once it is laid out, the list is checked. */
    public void handleCards(List<Card> cards, boolean hasMore, boolean clear, int direction) {
        RecyclerView list = host.getRecyclerView();
        if (list != null && hasMore) {
            list.removeCallbacks(fillCheck);
            list.post(fillCheck);
        }
    }

    public static class Builder {
        private ListModel model;
        private ListApi dataSource;
        private String config;

        public Builder model(ListModel model) {
            this.model = model;
            return this;
        }

        /** The client that the host's pages come from. */
        public Builder dataSource(ListApi dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        /** The url of the host's list. */
        public Builder config(String url) {
            this.config = url;
            return this;
        }

        public ListPresenter build(NetworkMixedListFragment host) {
            return new ListPresenter(this, host);
        }
    }
}
