/*
 * Adds a visited page's url and title to the application's history manager as a HistoryRecord.
 */
package app.download;

import com.alvatix.premium.app.PhoenixApplication;

import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Records visited pages into the application's history.
 */
public class DefaultPageRecorder implements PageRecorder {
  private final PhoenixApplication application;

  public DefaultPageRecorder(PhoenixApplication application) {
    this.application = application;
  }

  @Override
  public Observable<Void> record(final String url, final String title) {
    // Deferred: nothing is recorded until the returned Observable is subscribed, and each
    // subscription adds the record again; its one emitted value is null.
    return Observable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        application.getHistoryManager().add(new HistoryRecord(url, title, null));
        return null;
      }
    });
  }
}
