package com.inet.adhoc.base.model;

/**
 * A number as a choice, for example the id of the chosen layout.
 */
public class NumberVO extends VO {

    private Integer number;

    /**
     * Creates an empty number.
     */
    public NumberVO() {
    }

    /**
     * @param number the number
     */
    public NumberVO( Integer number ) {
        this.number = number;
    }

    /**
     * @param number the number
     */
    public NumberVO( int number ) {
        this( Integer.valueOf( number ) );
    }

    /**
     * @return the number, may be null
     */
    public Integer getNumber() {
        return number;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // Only null counts as empty; 0 is a value.
        return number == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // For an empty number, String.valueOf gives the text null instead of throwing.
        return String.valueOf( number );
    }
}
