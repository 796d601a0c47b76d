package app.download;

import rx.Observable;

/**
 * Records a visited page; the work runs when the result is subscribed.
 */
public interface PageRecorder {
  Observable<Void> record(String url, String title);
}
