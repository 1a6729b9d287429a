/*
 * Stand-in for the report engine's special field: a value of the rendering, such as the print date
 * or the page number.
 */
package com.inet.report;

/**
 * A special field.
 */
public class SpecialField extends Field {

    private final int specialType;

    SpecialField( int specialType ) {
        super( SPECIAL_FIELD, "special" + specialType, STRING );
        this.specialType = specialType;
    }

    /**
     * @return the kind of the special field (6: the place holder of the columns of a layout)
     */
    public int getSpecialType() {
        return specialType;
    }
}
