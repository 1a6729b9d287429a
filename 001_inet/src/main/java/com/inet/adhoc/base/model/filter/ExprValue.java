package com.inet.adhoc.base.model.filter;

import com.inet.adhoc.base.model.VO;

/**
 * The values of a filter expression: a text, a number or a date, and a second one for "between".
 */
public class ExprValue extends VO {

    /**
     * Kept as Object because a value may be a text, a number or a date, so a reader has to test
     * its type.
     */
    private Object value1;

    private Object value2;

    /**
     * Creates a value without values.
     */
    public ExprValue() {
    }

    /**
     * @return the first value, may be null
     */
    public Object getValue1() {
        return value1;
    }

    /**
     * @param value1 the first value
     */
    public void setValue1( Object value1 ) {
        this.value1 = value1;
    }

    /**
     * @return the second value, may be null
     */
    public Object getValue2() {
        return value2;
    }

    /**
     * @param value2 the second value
     */
    public void setValue2( Object value2 ) {
        this.value2 = value2;
    }
}
