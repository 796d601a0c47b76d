package app.download;

/** Data for a detail popup's header. */
public interface HeaderData {
}
