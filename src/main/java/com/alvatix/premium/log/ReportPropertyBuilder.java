/*
 * Collects the properties of an analytics event in an insertion-ordered map. The setters return
 * the builder so calls can be chained, and reportEvent hands the whole builder to
 * AnalyticsManager.
 */
package com.alvatix.premium.log;

import java.util.LinkedHashMap;
import java.util.Map;

import app.download.AnalyticsManager;
import app.download.ReportProperty;

public class ReportPropertyBuilder implements ReportProperty {
    /**
     * A key that is set again keeps its first position but takes the new value. For example,
     * setEventName("a") then setAction("b") prints as {event_name=a, action=b}.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @Override
    public ReportPropertyBuilder setEventName(String eventName) {
        return setProperty("event_name", eventName);
    }

    @Override
    public ReportPropertyBuilder setAction(String action) {
        return setProperty("action", action);
    }

    @Override
    public ReportPropertyBuilder setProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    @Override
    public ReportPropertyBuilder setExtra(String extra) {
        return setProperty("extra", extra);
    }

    @Override
    public void reportEvent() {
        AnalyticsManager.getInstance().report(this);
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
