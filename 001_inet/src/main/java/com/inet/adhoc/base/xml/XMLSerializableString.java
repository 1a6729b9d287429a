package com.inet.adhoc.base.xml;

/**
 * A serializable text value.
 */
public class XMLSerializableString extends XMLSerializableValue<String> {

    /**
     * Creates the value.
     * @param value the text
     */
    public XMLSerializableString( String value ) {
        super( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String parse( String text ) {
        return text;
    }
}
