/*
 * Has only onStateChanged, unlike the library's class, which also has empty header and footer
 * callbacks.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/** Stand-in for SmartRefreshLayout's SimpleMultiPurposeListener (not served). */
public class SimpleMultiPurposeListener implements OnMultiPurposeListener {
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }
}
