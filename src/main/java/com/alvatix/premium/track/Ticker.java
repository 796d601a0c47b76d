/*
 * Records start and finish times for named events under one key and action, and turns them into a
 * property map. start stamps the current time, and finish stamps the end time once. toProperties
 * reports the duration in ms of each finished event, plus any extras merged in through addExtras.
 * All public methods are synchronized on the Ticker.
 */
package com.alvatix.premium.track;

import java.util.HashMap;
import java.util.Map;

/**
 * Ticker holds the events that happened in a sequential time.
 * The ticking work can start and finish different events.
 *
 * @see #events
 */
public class Ticker {

  class TimedEvent {
    private final String eventName;
    private final long startTime;

    /**
     * A value of -1 marks an event as unfinished. Both finish and toProperties treat only positive
     * values as finished.
     */
    private long finishTime = -1;

    public TimedEvent(String eventName) {
      this.eventName = eventName;
      this.startTime = System.currentTimeMillis();
    }

    public void finish() throws TickerException {
      if (finishTime > 0) {
        // Finishing the same event twice throws instead of overwriting the first finish time.
        throw new TickerException("key=" + key + " action=" + action + " event=" + eventName + " has already finished.");
      }
      finishTime = System.currentTimeMillis();
    }
  }

  /**
   * @see #events
   */
  public static final class TickerException extends Exception {
    public TickerException(String msg) {
      super(msg);
    }
  }

  /**
   * Events are keyed by name, so calling start again with the same name replaces the earlier
   * timing, even if it had finished.
   */
  private final Map<String, TimedEvent> events = new HashMap<>();
  private final String key;
  private final String action;
  private Map<String, String> extras;

  public Ticker(String key, String action) {
    this.key = key;
    this.action = action;
  }

  public synchronized void start(String event) {
    final TimedEvent data = new TimedEvent(event);
    events.put(event, data);
  }

  public synchronized void finish(String event) throws TickerException {
    final TimedEvent data = events.get(event);
    if (data == null) {
      // Finishing an event that was never started throws.
      throw new TickerException("key=" + key + " action=" + action + " event=" + event + " has not started.");
    }
    data.finish();
  }

  /**
   * The key, the action, the duration in ms of each finished event, and the extras.
   */
  public synchronized Map<String, Object> toProperties() {
    Map<String, Object> properties = new HashMap<>();
    properties.put("key", key);
    properties.put("action", action);
    for (TimedEvent event : events.values()) {
      if (event.finishTime > 0) {
        // Duration is the finish time minus the start time; for example, a start at 1000 and a
        // finish at 1250 give 250.
        properties.put(event.eventName, event.finishTime - event.startTime);
      }
    }
    if (extras != null) {
      // Extras go in last, so an extra named "key", "action" or an event name overwrites that
      // entry.
      properties.putAll(extras);
    }
    return properties;
  }

  public synchronized void addExtras(Map<String, String> extras) {
    if (extras == null) return;
    if (this.extras == null) {
      this.extras = new HashMap<>();
    }
    // If an extra with the same name is added again, the later value replaces the earlier one.
    this.extras.putAll(extras);
  }
}
