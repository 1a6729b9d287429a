package com.inet.adhoc.base.xml;

/**
 * A serializable boolean value.
 */
public class XMLSerializableBoolean extends XMLSerializableValue<Boolean> {

    /**
     * Creates an empty value, which XMLValues fills when it reads one.
     */
    private XMLSerializableBoolean() {
        // Used through reflection when XMLValues reads a value, and readXMLElement then sets the
        // value.
        super( null );
    }

    /**
     * Creates the value.
     * @param value the flag
     */
    public XMLSerializableBoolean( boolean value ) {
        super( Boolean.valueOf( value ) );
    }

    /**
     * Creates the value from its text form.
     * @param value "true" or "false"
     */
    public XMLSerializableBoolean( String value ) {
        super( Boolean.valueOf( value ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Boolean parse( String text ) {
        // Boolean.valueOf gives true only for "true" in any case. Any other text, null included,
        // gives false.
        return Boolean.valueOf( text );
    }
}
