/*
 * Copies every property of a finished Ticker into a report named TimeStatistics and hands that
 * report to AnalyticsManager.
 */
package app.download;

import com.alvatix.premium.log.ReportPropertyBuilder;
import com.alvatix.premium.track.Ticker;

import java.util.Map;

/**
 * Reports a finished ticker as a TimeStatistics event.
 */
public class DefaultEventSink implements EventSink {

    @Override
    public void report(Ticker ticker) {
        ReportProperty property = new ReportPropertyBuilder().setEventName("TimeStatistics");
        // Keys and values pass through unchanged; a ticker with no properties still sends the bare
        // event.
        for (Map.Entry<String, Object> entry : ticker.toProperties().entrySet()) {
            property.setProperty(entry.getKey(), entry.getValue());
        }
        AnalyticsManager.getInstance().report(property);
    }
}
