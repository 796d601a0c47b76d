package app.download;

/**
 * What the hosting screen tells the page about its life: stats begin and end, playback, and
 * account or subscription changes.
 */
public interface PageCallback {
  void onPageBeginStats();

  void onPageEndStats();

  void onPlayingChanged(boolean playing);

  void onAccountChanged();

  void onSubscriptionChanged();
}
