package com.inet.adhoc.base.model.filter;

/**
 * The operators of a filter expression, with the values they need and the operators that a value
 * type allows.
 */
public enum Op {
    /** equal to the value */
    OP_EQUAL( 1 ),
    /** not equal to the value */
    OP_NOT_EQUAL( 1 ),
    /** greater than or equal to the value */
    OP_GREATER_THAN( 1 ),
    /** greater than the value */
    OP_GREATER( 1 ),
    /** less than or equal to the value */
    OP_LESS_THAN( 1 ),
    /** less than the value */
    OP_LESS( 1 ),
    /** contains the text */
    OP_CONTAINS( 1 ),
    /** does not contain the text */
    OP_CONTAINS_NOT( 1 ),
    /** between two values, both included */
    OP_BETWEEN( 2 ),
    /** has no value */
    OP_NULL( 0 ),
    /** has a value */
    OP_NOT_NULL( 0 ),
    /** starts with the text */
    OP_STARTS_WITH( 1 ),
    /** does not start with the text */
    OP_STARTS_WITH_NOT( 1 ),
    /** ends with the text */
    OP_ENDS_WITH( 1 ),
    /** does not end with the text */
    OP_ENDS_WITH_NOT( 1 ),
    /** is true */
    OP_TRUE( 0 ),
    /** is false */
    OP_FALSE( 0 );

    /**
     * Each array lists the operators in the order offered, and its first entry is the default:
     * OP_EQUAL here and for text, OP_TRUE for booleans.
     */
    private static final Op[] COMPARE = { OP_EQUAL, OP_NOT_EQUAL, OP_GREATER, OP_GREATER_THAN, OP_LESS, OP_LESS_THAN, OP_BETWEEN, OP_NULL, OP_NOT_NULL };

    private static final Op[] TEXT = { OP_EQUAL, OP_NOT_EQUAL, OP_CONTAINS, OP_CONTAINS_NOT, OP_STARTS_WITH, OP_STARTS_WITH_NOT, OP_ENDS_WITH,
                    OP_ENDS_WITH_NOT, OP_GREATER, OP_GREATER_THAN, OP_LESS, OP_LESS_THAN, OP_BETWEEN, OP_NULL, OP_NOT_NULL };

    private static final Op[] BOOLEAN = { OP_TRUE, OP_FALSE, OP_NULL, OP_NOT_NULL };

    private static final Op[] OTHER = { OP_NULL, OP_NOT_NULL };

    private final int requiredValueCount;

    private Op( int requiredValueCount ) {
        this.requiredValueCount = requiredValueCount;
    }

    /**
     * @return how many values the operator needs: 0, 1 or 2
     */
    public int getRequiredValueCount() {
        return requiredValueCount;
    }

    /**
     * The operators that a value type allows, the default first.
     * @param valueType the value type of the field
     * @return the operators, never empty
     */
    public static Op[] getOperators( int valueType ) {
        // The value type codes are matched as plain ints. Any code not listed allows only the null
        // tests.
        switch( valueType ) {
            case 6: // number
            case 7: // currency
            case 9: // date
            case 10: // time
            case 15: // date-time
                // Returns a clone, so a caller that reorders or overwrites the array cannot change
                // the shared tables.
                return COMPARE.clone();
            case 11: // string
                return TEXT.clone();
            case 8: // boolean
                return BOOLEAN.clone();
            default:
                return OTHER.clone();
        }
    }
}
