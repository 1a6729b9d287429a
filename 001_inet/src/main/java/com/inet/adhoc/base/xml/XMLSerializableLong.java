package com.inet.adhoc.base.xml;

/**
 * A serializable long value.
 */
public class XMLSerializableLong extends XMLSerializableValue<Long> {

    /**
     * Creates an empty value, which XMLValues fills when it reads one.
     */
    private XMLSerializableLong() {
        super( null );
    }

    /**
     * Creates the value.
     * @param value the number
     */
    public XMLSerializableLong( long value ) {
        super( Long.valueOf( value ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Long parse( String text ) {
        // Throws NumberFormatException for text that is not a decimal long. Text written by format
        // parses back exactly.
        return Long.valueOf( text );
    }
}
