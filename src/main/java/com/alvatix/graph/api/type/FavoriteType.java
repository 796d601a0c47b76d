package com.alvatix.graph.api.type;

/** Kind of a loved item on the app's server. */
public enum FavoriteType {
    Video,
    Playlist
}
