package core;

/** A search page host that keeps the filter and can clear it. */
public interface OnFilterCallback {
    void resetFilter();
}
