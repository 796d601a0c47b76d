package app.download;

/** One analytics event: its name, action and named values. */
public interface ReportProperty {
    ReportProperty setEventName(String eventName);

    ReportProperty setAction(String action);

    ReportProperty setProperty(String key, Object value);

    ReportProperty setExtra(String extra);

    /** Sends this event. */
    void reportEvent();
}
