package com.inet.adhoc.base.xml;

/**
 * A serializable integer value.
 */
public class XMLSerializableInteger extends XMLSerializableValue<Integer> {

    /**
     * Creates an empty value, which XMLValues fills when it reads one.
     */
    private XMLSerializableInteger() {
        super( null );
    }

    /**
     * Creates the value.
     * @param value the number
     */
    public XMLSerializableInteger( int value ) {
        super( Integer.valueOf( value ) );
    }

    /**
     * Creates the value from its text form.
     * @param value the number as text
     */
    public XMLSerializableInteger( String value ) {
        // Throws NumberFormatException for text that is not a decimal int, e.g. "1.5" or
        // "3000000000".
        super( Integer.valueOf( value ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Integer parse( String text ) {
        // The text written by format is String.valueOf, which parses back to the same number.
        return Integer.valueOf( text );
    }
}
