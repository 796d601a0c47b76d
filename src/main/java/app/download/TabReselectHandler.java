package app.download;

/** A tab's page that reacts to its tab being picked again and to back. */
public interface TabReselectHandler {
    boolean tryScrollToTopOnBack();

    void onScrollToTopRequested();
}
