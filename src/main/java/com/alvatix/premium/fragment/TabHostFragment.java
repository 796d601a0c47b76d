package com.alvatix.premium.fragment;

/**
 * Holds the contract of the pages shown in a tab host.
 */
public final class TabHostFragment {

    private TabHostFragment() {
    }

    /**
     * A page shown in a tab; the host asks it to refresh when its tab is tapped again.
     */
    public interface TabPage {
        void refreshPage();
    }
}
