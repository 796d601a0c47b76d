package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout's RefreshState (not served): the states the stand-in has. */
public enum RefreshState {
    None,
    Refreshing,
    RefreshFinish
}
