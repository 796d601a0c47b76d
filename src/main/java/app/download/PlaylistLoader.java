package app.download;

/** Loads the playlists shown by a snaplist page (the page reads them as its list). */
public class PlaylistLoader {
}
