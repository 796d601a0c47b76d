package app.download;

/**
 * Listener handed to VideoExtractor.extract for the duration of one extraction.
 */
public interface ExtractCallback {
}
