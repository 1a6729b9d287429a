/*
 * Stand-in for the host platform's search suggestion.
 * Here: a suggested search value with its key, display text and data type.
 */
package com.inet.search;

public class SuggestedValue {

    private final String key;

    private final String displayName;

    private final SearchDataType dataType;

    /**
     * @param key the value that is searched for
     * @param displayName the text shown for it
     * @param dataType the kind of value
     */
    public SuggestedValue( String key, String displayName, SearchDataType dataType ) {
        this.key = key;
        this.displayName = displayName;
        this.dataType = dataType;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public SearchDataType getDataType() {
        return dataType;
    }
}
