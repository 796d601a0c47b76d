package app.download;

import com.alvatix.premium.track.Ticker;

/**
 * Where DurationTracker sends a finished ticker.
 */
public interface EventSink {

    void report(Ticker ticker);
}
