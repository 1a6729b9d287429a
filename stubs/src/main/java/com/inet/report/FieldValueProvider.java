/*
 * Stand-in for the report engine's prompt values taken from a database field.
 */
package com.inet.report;

/**
 * Default values from a database field.
 */
public class FieldValueProvider implements CascadingSource {

    private final DatabaseField values;

    private final DatabaseField descriptions;

    private final int sortType;

    /**
     * @param values the field of the values
     * @param descriptions the field of the descriptions, or null
     * @param sortType how the values are sorted
     */
    public FieldValueProvider( DatabaseField values, DatabaseField descriptions, int sortType ) {
        this.values = values;
        this.descriptions = descriptions;
        this.sortType = sortType;
    }

    /** @return the field of the values */
    public DatabaseField getValues() {
        return values;
    }

    /** @return the field of the descriptions, or null */
    public DatabaseField getDescriptions() {
        return descriptions;
    }

    /** @return how the values are sorted */
    public int getSortType() {
        return sortType;
    }

    @Override
    public String getFieldRefName() {
        return values == null ? null : values.getRefName();
    }
}
