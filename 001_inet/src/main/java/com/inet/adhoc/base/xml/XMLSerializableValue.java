package com.inet.adhoc.base.xml;

import java.util.Locale;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the typed serializable values: one value that is written as the text of its element.
 * @param <T> the type of the value
 */
public abstract class XMLSerializableValue<T> implements XMLSerializable {

    private T value;

    /**
     * Creates the holder.
     * @param value the value
     */
    protected XMLSerializableValue( T value ) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public T getValue() {
        return value;
    }

    /**
     * Parses the text form of the value.
     * @param text the text
     * @return the value
     */
    protected abstract T parse( String text );

    /**
     * The text form of the value, as {@link #parse(String)} reads it.
     * @return the text
     */
    protected String format() {
        return String.valueOf( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element getXMLElement( Document document, Locale locale ) {
        // The element is named after the concrete class, e.g. XMLSerializableInteger.
        // readXMLElement does not check the name.
        Element element = document.createElement( getClass().getSimpleName() );
        if( value != null ) {
            String text = format();
            element.setTextContent( text );
            // Empty text leaves the element without children, which would read back as null. The
            // "empty" attribute tells it apart from null.
            if( text.isEmpty() ) {
                element.setAttribute( "empty", "true" );
            }
        }
        return element;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readXMLElement( Element element ) {
        // No text and no "empty" marker means null.
        value = element.hasChildNodes() || element.hasAttribute( "empty" ) ? parse( element.getTextContent() ) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.valueOf( value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj ) {
        // deepEquals compares byte arrays by content. Values of different subclasses are never
        // equal.
        return obj != null && obj.getClass() == getClass() && Objects.deepEquals( value, ( (XMLSerializableValue<?>)obj ).value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the text form, so equal values must format to the same text.
        return Objects.hashCode( format() );
    }
}
