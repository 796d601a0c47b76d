package com.alvatix.mixed_list.fragment;

/** The channel lists (/list/channels…, a creator's snaplists); loaded from the server fresh. */
public class ChannelsFragment extends NetworkMixedListFragment {

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }
}
