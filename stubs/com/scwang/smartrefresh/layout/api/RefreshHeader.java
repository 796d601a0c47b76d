package com.scwang.smartrefresh.layout.api;

/** Stand-in for SmartRefreshLayout's RefreshHeader (not served): a view shown above the content while refreshing. */
public interface RefreshHeader {
}
