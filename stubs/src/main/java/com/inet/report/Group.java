/*
 * Stand-in for the report engine's group: records with the same value of a field, with a header
 * and a footer area.
 */
package com.inet.report;

/**
 * A group of the report.
 */
public class Group {

    private final Field field;

    private int sort = SortField.ASCENDING;

    private final Area header;

    private final Area footer;

    Group( Engine engine, Field field, int number ) {
        this.field = field;
        this.header = new Area( engine, "GH" + number );
        this.footer = new Area( engine, "GF" + number );
    }

    /** @return the field the records are grouped by */
    public Field getField() {
        return field;
    }

    /** @return SortField.ASCENDING or SortField.DESCENDING */
    public int getSort() {
        return sort;
    }

    /** @param sort SortField.ASCENDING or SortField.DESCENDING */
    public void setSort( int sort ) {
        this.sort = sort;
    }

    /** @return the header area */
    public Area getHeader() {
        return header;
    }

    /** @return the footer area */
    public Area getFooter() {
        return footer;
    }
}
