package app.download;

/** Follows the page hosting a playable list: its players stop while it is paused. */
public interface PlayerController {
    void onPause();

    void onResume();
}
