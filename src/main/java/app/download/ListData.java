package app.download;

/** Data for a detail popup's list. */
public interface ListData {
}
