package com.inet.adhoc.base.model;

import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLValues;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A value object of the AdHoc wizard: the options and the choices of a page. Copy, equality and
 * the XML form go over the fields of the object.
 */
public abstract class VO implements XMLSerializable {

    /**
     * Creates a deep copy of this value object.
     * @return the copy
     */
    public VO copy() {
        // Every field is copied deeply, including nested value objects and lists.
        return (VO)XMLValues.copy( this );
    }

    /**
     * Whether this value object holds no choice: every field is null, empty, false or zero.
     * @return true if empty
     */
    public boolean isEmpty() {
        // Each field is tested with isBlank, so a nested value object counts as blank only if it
        // is itself empty.
        return XMLValues.fieldsBlank( this, VO::isBlank );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj ) {
        return XMLValues.fieldsEqual( this, obj );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Goes over the same fields as equals, so equal objects hash alike; keep the two in step.
        return XMLValues.fieldsHash( this );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element getXMLElement( Document document, Locale locale ) {
        // The element is named by the simple class name, so renaming a class changes its XML form.
        Element element = document.createElement( getClass().getSimpleName() );
        XMLValues.writeFields( document, element, this );
        return element;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readXMLElement( Element element ) {
        XMLValues.readFields( element, this );
    }

    /**
     * Whether a single value counts as no choice.
     * @param value the value
     * @return true for null, an empty text, collection, map or value object, false and zero
     */
    static boolean isBlank( Object value ) {
        if( value == null ) {
            return true;
        } else if( value instanceof String ) {
            return ( (String)value ).isEmpty();
        } else if( value instanceof Collection ) {
            return ( (Collection<?>)value ).isEmpty();
        } else if( value instanceof Map ) {
            return ( (Map<?, ?>)value ).isEmpty();
        } else if( value instanceof VO ) {
            // Recurses into nested value objects; a VOList counts by its own isEmpty.
            return ( (VO)value ).isEmpty();
        } else if( value instanceof Boolean ) {
            return !( (Boolean)value ).booleanValue();
        } else if( value instanceof Number ) {
            // Any number whose double value is 0 counts, including 0.0 and -0.0; NaN does not.
            return ( (Number)value ).doubleValue() == 0;
        }
        // All other types count as a choice, including enums, dates and arrays, even an empty byte
        // array.
        return false;
    }
}
