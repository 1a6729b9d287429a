package com.inet.adhoc.base.xml;

import java.util.Base64;

/**
 * A serializable binary value.
 */
public class XMLSerializableByteArray extends XMLSerializableValue<byte[]> {

    /**
     * Creates an empty value, which XMLValues fills when it reads one.
     */
    private XMLSerializableByteArray() {
        super( null );
    }

    /**
     * Creates the value.
     * @param value the bytes
     */
    public XMLSerializableByteArray( byte[] value ) {
        super( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String format() {
        // Base64 keeps the bytes as XML-safe text. An empty array gives empty text, which the base
        // class marks with "empty".
        return Base64.getEncoder().encodeToString( getValue() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte[] parse( String text ) {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException.
        return Base64.getDecoder().decode( text );
    }
}
