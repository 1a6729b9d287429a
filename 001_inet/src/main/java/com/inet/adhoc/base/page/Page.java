package com.inet.adhoc.base.page;

import com.inet.adhoc.base.model.VO;
import com.inet.adhoc.base.xml.XMLSerializable;
import com.inet.adhoc.base.xml.XMLValues;

import java.util.Locale;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A page of the wizard: its type, its options (page data) and the choices of the user.
 */
public class Page implements XMLSerializable, Comparable<Page> {

    private PageType pageType;

    private VO userChoices;

    private VO pageData;

    /**
     * True by default. readXMLElement sets it false only for the exact text "false".
     */
    private boolean available = true;

    /**
     * Creates a page without type, to be read from XML.
     */
    public Page() {
    }

    /**
     * @param pageType the type
     */
    public Page( PageType pageType ) {
        this.pageType = pageType;
    }

    /**
     * @param pageType the type
     * @param userChoices the choices, may be null
     * @param pageData the options, may be null
     */
    public Page( PageType pageType, VO userChoices, VO pageData ) {
        this.pageType = pageType;
        this.userChoices = userChoices;
        this.pageData = pageData;
    }

    /**
     * @return the type
     */
    public PageType getPageType() {
        return pageType;
    }

    /**
     * @return the choices, may be null
     */
    public VO getUserChoices() {
        return userChoices;
    }

    /**
     * @param userChoices the choices
     */
    public void setUserChoices( VO userChoices ) {
        this.userChoices = userChoices;
    }

    /**
     * @return the options, may be null
     */
    public VO getPageData() {
        return pageData;
    }

    /**
     * @param pageData the options
     */
    public void setPageData( VO pageData ) {
        this.pageData = pageData;
    }

    /**
     * Orders the pages as the wizard shows them.
     * {@inheritDoc}
     */
    @Override
    public int compareTo( Page other ) {
        // A page without type sorts first (-1). The order is the declaration order of PageType, so
        // moving a constant there moves the page in the wizard.
        return Integer.compare( pageType != null ? pageType.ordinal() : -1, other.pageType != null ? other.pageType.ordinal() : -1 );
    }

    /**
     * @return false if the page is kept but not offered
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * @param available false if the page is kept but not offered
     */
    public void setAvailable( boolean available ) {
        this.available = available;
    }

    /**
     * @return a copy with copies of the choices and the options
     */
    public Page copy() {
        // The constructor takes no available flag, so it is copied afterwards. Without this line a
        // copy of a hidden page would be offered.
        Page copy = new Page( pageType, userChoices != null ? userChoices.copy() : null, pageData != null ? pageData.copy() : null );
        copy.available = available;
        return copy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj ) {
        if( !( obj instanceof Page ) ) {
            return false;
        }
        Page other = (Page)obj;
        return pageType == other.pageType && available == other.available && Objects.equals( userChoices, other.userChoices )
                        && Objects.equals( pageData, other.pageData );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // available is left out here. Equal pages still hash alike, because equals checks these
        // fields and more.
        return Objects.hash( pageType, userChoices, pageData );
    }

    /**
     * Writes the page as an element "page" with the attributes "type" and "available" and the
     * children "userChoices" and "pageData".
     * {@inheritDoc}
     */
    @Override
    public Element getXMLElement( Document document, Locale locale ) {
        Element element = document.createElement( "page" );
        if( pageType != null ) {
            element.setAttribute( "type", pageType.name() );
        }
        element.setAttribute( "available", Boolean.toString( available ) );
        Element choices = document.createElement( "userChoices" );
        // A null VO is written too, as an element of type "null", so each wrapper always has one
        // child element.
        choices.appendChild( XMLValues.write( document, userChoices ) );
        element.appendChild( choices );
        Element data = document.createElement( "pageData" );
        data.appendChild( XMLValues.write( document, pageData ) );
        element.appendChild( data );
        return element;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readXMLElement( Element element ) {
        String type = element.getAttribute( "type" );
        // A missing or empty attribute gives a null type. An unknown name makes valueOf throw
        // IllegalArgumentException.
        pageType = type.isEmpty() ? null : PageType.valueOf( type );
        // A missing attribute gives an empty string and so true, matching the field default. Any
        // text other than "false" also reads as true.
        available = !"false".equals( element.getAttribute( "available" ) );
        // Both are reset first, so a wrapper missing from the XML leaves null rather than an
        // earlier value.
        userChoices = null;
        pageData = null;
        for( Node node = element.getFirstChild(); node != null; node = node.getNextSibling() ) {
            // Only a wrapper whose first child is an element is read. Whitespace text before that
            // child causes the wrapper to be skipped.
            if( node instanceof Element && node.getFirstChild() instanceof Element ) {
                // The stored value must be a VO, or the cast throws ClassCastException.
                VO vo = (VO)XMLValues.read( (Element)node.getFirstChild() );
                if( "userChoices".equals( node.getNodeName() ) ) {
                    userChoices = vo;
                } else if( "pageData".equals( node.getNodeName() ) ) {
                    pageData = vo;
                }
            }
        }
    }
}
