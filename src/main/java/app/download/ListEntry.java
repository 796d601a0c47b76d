package app.download;

/** A detail popup's list: the episodes of an album. */
public class ListEntry implements ListData {
}
