package app;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A list that a pull-to-refresh layout refreshes. */
public interface RefreshListener extends OnRefreshListener {
    /** Starts a refresh on layout: its spinner shows and this list reloads. */
    default void bindRefreshLayout(SmartRefreshLayout layout) {
        layout.autoRefresh();
        onRefresh(layout);
    }
}
