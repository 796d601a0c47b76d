package app.download;

/**
 * A page that its host can ask to reload its content.
 */
public interface Refreshable {

    void refreshPage();
}
