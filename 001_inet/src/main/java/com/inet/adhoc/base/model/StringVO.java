package com.inet.adhoc.base.model;

/**
 * A text as a value object.
 */
public class StringVO extends VO {

    private String value;

    /**
     * Creates an empty text.
     */
    public StringVO() {
    }

    /**
     * @param value the text
     */
    public StringVO( String value ) {
        this.value = value;
    }

    /**
     * @return the text
     */
    public String getValue() {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // String.valueOf gives the text "null" for a null value, so this never returns null.
        return String.valueOf( value );
    }
}
