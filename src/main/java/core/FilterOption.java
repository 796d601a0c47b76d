package core;

/** One choice of a search filter (e.g. a genre or a year). */
public class FilterOption {
    public final String name;

    public FilterOption(String name) {
        this.name = name;
    }
}
