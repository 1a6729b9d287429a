package com.inet.adhoc.base.xml;

/**
 * A serializable text value.
 */
public class XMLSerializableString extends XMLSerializableValue<String> {

    /**
     * Creates an empty value, which XMLValues fills when it reads one.
     */
    private XMLSerializableString() {
        super( null );
    }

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
        // The text is taken as it is. An empty string comes back as empty, not null, because the
        // base class marks it.
        return text;
    }
}
