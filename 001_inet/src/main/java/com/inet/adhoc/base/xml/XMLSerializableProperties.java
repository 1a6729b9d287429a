/*
 * Holds a Properties object and carries it through XML as the text that Properties.store writes,
 * read back with Properties.load. XMLValues creates the empty instance through the private
 * constructor, then calls readXMLElement, which hands the element text to parse.
 */
package com.inet.adhoc.base.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A serializable properties value.
 */
public class XMLSerializableProperties extends XMLSerializableValue<Properties> {

    /**
     * Creates an empty value, which XMLValues fills when it reads one.
     */
    private XMLSerializableProperties() {
        super( null );
    }

    /**
     * Creates the value.
     * @param value the properties
     */
    public XMLSerializableProperties( Properties value ) {
        super( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String format() {
        // getXMLElement calls format only for a non-null value, so getValue() is set here when the
        // element is written.
        StringWriter writer = new StringWriter();
        try {
            // store escapes keys and values in the properties text format and writes a comment
            // line before the entries; load skips that line when the text is read back.
            getValue().store( writer, null );
        } catch( IOException e ) {
            // Writing to a StringWriter does not throw IOException, so this wrapping only
            // satisfies the checked signature of store.
            throw new UncheckedIOException( e );
        }
        return writer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Properties parse( String text ) {
        return read( text );
    }

    private static Properties read( String text ) {
        Properties properties = new Properties();
        try {
            // Any text yields a Properties; empty text, as read from an element marked "empty",
            // gives one with no entries.
            properties.load( new StringReader( text ) );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
        return properties;
    }
}
