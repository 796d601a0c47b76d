package app.download;

/**
 * Marks a page that can show content for a search or a URL in a search host.
 */
public interface Searchable {
}
