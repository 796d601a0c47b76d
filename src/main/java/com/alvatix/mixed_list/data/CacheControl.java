package com.alvatix.mixed_list.data;

/** Whether a list request may be answered from the cache (NORMAL) or must go to the server. */
public enum CacheControl {
    NORMAL,
    NO_CACHE
}
