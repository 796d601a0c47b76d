package com.alvatix.premium.search;

/**
 * Search constants: where a search came from, and what it searches.
 */
public final class SearchConst {

    private SearchConst() {
    }

    public enum SearchFrom {
        SUGGESTION,
        HISTORY_SUGGESTION,
        MANUAL
    }

    public enum SearchType {
        VIDEO("video"),
        MOVIE("movie");

        private final String typeKey;

        SearchType(String typeKey) {
            this.typeKey = typeKey;
        }

        public String getTypeKey() {
            return typeKey;
        }
    }
}
