package com.inet.adhoc.base.model;

/**
 * A property of a crosstab, set for its columns and its rows. The constants name the property.
 */
public class CrosstabProperties extends VO {

    /** hide the columns and rows without data */
    public static final CrosstabProperties SUPPRESS_IF_EMPTY = new CrosstabProperties( "SuppressIfEmpty" );

    /** hide the grand totals */
    public static final CrosstabProperties SUPPRESS_TOTALS = new CrosstabProperties( "SuppressTotals" );

    /** show the totals before the groups */
    public static final CrosstabProperties TOTALS_IN_HEADER = new CrosstabProperties( "TotalsInHeader" );

    private String key;

    private boolean columns;

    private boolean rows;

    private CrosstabProperties() {
    }

    private CrosstabProperties( String key ) {
        this.key = key;
    }

    /**
     * @param columns the value for the columns
     * @param rows the value for the rows
     */
    public CrosstabProperties( boolean columns, boolean rows ) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * @return the value for the columns
     */
    public boolean isColumns() {
        return columns;
    }

    /**
     * @return the value for the rows
     */
    public boolean isRows() {
        return rows;
    }

    /**
     * @return the name of a property constant, null for a value
     */
    String getKey() {
        return key;
    }
}
