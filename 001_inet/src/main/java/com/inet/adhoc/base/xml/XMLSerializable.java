package com.inet.adhoc.base.xml;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A value that travels in the AdHoc protocol and that can be written to and read from XML, for
 * example in the properties of a request or as the choices of a wizard page.
 */
public interface XMLSerializable {

    /**
     * Writes this value as one XML element.
     * @param document the document that creates the element
     * @param locale the locale of the writer, may be null
     * @return the element
     */
    Element getXMLElement( Document document, Locale locale );

    /**
     * Sets this value from an element that {@link #getXMLElement(Document, Locale)} wrote.
     * @param element the element
     */
    void readXMLElement( Element element );
}
