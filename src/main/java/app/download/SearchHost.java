package app.download;

/**
 * An activity that shows search results; the results page tells it when it is ready, and a
 * result list asks it for an ad.
 */
public interface SearchHost {

    void onSearchReady();

    void requestAd();
}
