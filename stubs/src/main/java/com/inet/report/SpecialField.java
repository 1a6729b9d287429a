/*
 * Stand-in for the report engine's special field: a value of the rendering, such as the print date
 * or the page number.
 */
package com.inet.report;

/**
 * A special field.
 */
public class SpecialField extends Field {

    /** the print date */
    public static final int PRINT_DATE = 1;
    /** the page number */
    public static final int PAGE_NUMBER = 2;
    /** the record number */
    public static final int RECORD_NUMBER = 3;
    /** the total page count */
    public static final int TOTAL_PAGE_COUNT = 4;
    /** the report title */
    public static final int REPORT_TITLE = 5;
    /** the place holder of the columns of a layout */
    public static final int COLUMN_PLACEHOLDER = 6;

    private final int specialType;

    SpecialField( int specialType ) {
        super( SPECIAL_FIELD, "special" + specialType, STRING );
        this.specialType = specialType;
    }

    /**
     * @return the kind of the special field
     */
    public int getSpecialType() {
        return specialType;
    }
}
