package com.alvatix.premium.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.download.DefaultEventSink;
import app.download.EventSink;

/**
 * DurationTracker is used for tracking how long it takes to do some actions.
 */
public class DurationTracker {

  private static DurationTracker instance;

  /**
   * Entries live from a TOTAL start until TOTAL finishes, a phase fails, or the key is cancelled.
   */
  private final Map<EventKey, Ticker> tickers = new ConcurrentHashMap<>();
  private final EventSink sink = new DefaultEventSink();

  private DurationTracker() {
  }

  public synchronized static DurationTracker getInstance() {
    if (instance == null) {
      instance = new DurationTracker();
    }
    return instance;
  }

  /**
   * Start ticking for the specific phases.
   *
   * @param key tick key
   * @param phases specific phase of tick. MUST contain TOTAL phase for the first time ticking.
   * @see com.alvatix.premium.track.DurationTracker.Phase
   */
  public synchronized void tick(EventKey key, Map<String, String> extras, Phase... phases) {
    // A ticker is created only when TOTAL is among the phases. Without it, phases for an unknown
    // key are ignored. Extras are stored only on creation.
    Ticker ticker = tickers.get(key);
    if (ticker == null) {
      for (Phase phase : phases) {
        if (phase == Phase.TOTAL) {
          ticker = new Ticker(key.getName(), key.getAction().getName());
          ticker.addExtras(extras);
          tickers.put(key, ticker);
          break;
        }
      }
    }

    if (ticker != null) {
      for (Phase phase : phases) {
        // Starting a phase that is already running resets its start time.
        ticker.start(phase.getName());
      }
    }
  }

  // Starts the given phases without extra properties.
  public void tick(EventKey key, Phase... phases) {
    tick(key, null, phases);
  }

  /**
   * Finish ticking for the specific phases.
   *
   * @param key tick key
   * @param phases specific phase of tick. If TOTAL is in the phases, the ticking work will finish
   *               and report.
   * @see com.alvatix.premium.track.DurationTracker.Phase
   */
  public synchronized void finish(EventKey key, Map<String, String> extras, Phase... phases) {
    Ticker ticker = tickers.get(key);
    // Unknown or already reported keys are ignored.
    if (ticker == null) {
      return;
    }

    boolean isFinish = false;
    for (Phase phase : phases) {
      if (phase == Phase.TOTAL) {
        isFinish = true;
      }
      // A phase never started, or finished twice, throws. The whole ticker is then dropped
      // unreported, even if earlier phases in this call finished.
      try {
        ticker.finish(phase.getName());
      } catch (Ticker.TickerException e) {
        tickers.remove(key);
        return;
      }
    }

    // Later extras overwrite earlier values for the same key.
    ticker.addExtras(extras);

    // Reports only after every listed phase has finished. It is removed first, so a later call
    // with this key starts a new ticker.
    if (isFinish) {
      tickers.remove(key);
      sink.report(ticker);
    }
  }

  public synchronized void cancel(EventKey key) {
    tickers.remove(key);
  }

  /**
   * @see #tickers
   */
  public static class EventKey {
    public static EventKey of(String uniqueId, Action action) {
      return new EventKey(uniqueId, action);
    }

    private final String name;
    private final Action action;

    private EventKey(String name, Action action) {
      this.name = name;
      this.action = action;
    }

    public String getName() {
      return name;
    }

    public Action getAction() {
      return action;
    }

    @Override
    public int hashCode() {
      if (name == null) return action.hashCode();
      return name.hashCode() + action.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof EventKey) {
        EventKey other = (EventKey) obj;
        return other.action == action
            && (name == null && other.name == null
            || name != null && name.equals(other.name));
      }
      return false;
    }
  }

  /**
   * Action that will tick for how long time to do, e.g. downloading.
   */
  public enum Action {
    APPLICATION_INIT("application_init"),
    HOME_PAGE_INIT("home_page_init"),
    HOME_PAGE_DATA_LOADING("home_page_data_loading"),
    DOWNLOAD("download"),
    SEARCH("search");

    private final String action;

    Action(String action) {
      this.action = action;
    }

    public String getName() {
      return action;
    }
  }

  /**
   * Phase is a phase of Action.
   */
  public enum Phase {
    PENDING("pending"),
    DOWNLOADING("downloading"),
    TOTAL("total");

    private final String phase;

    Phase(String phase) {
      this.phase = phase;
    }

    public String getName() {
      return phase;
    }
  }
}
