/*
 * Stand-in for the report engine's sort field: a field the records are sorted by.
 */
package com.inet.report;

/**
 * A sort field.
 */
public class SortField extends Field {

    /** ascending order */
    public static final int ASCENDING = 0;
    /** descending order */
    public static final int DESCENDING = 1;

    private final Field field;

    private final int sortOrder;

    SortField( Field field, int sortOrder ) {
        super( SORT_FIELD, field.getName(), field.getValueType() );
        this.field = field;
        this.sortOrder = sortOrder;
    }

    @Override
    public String getRefName() {
        return field.getRefName();
    }

    /**
     * @return the field that is sorted by
     */
    public Field getField() {
        return field;
    }

    /**
     * @return ASCENDING or DESCENDING
     */
    public int getSortOrder() {
        return sortOrder;
    }
}
