package core;

/** Told when the user picks a filter option or clears the filter. */
public interface FilterOptionListener {
    void onFilterOptionSelected(FilterOption option);

    void onFilterReset();
}
