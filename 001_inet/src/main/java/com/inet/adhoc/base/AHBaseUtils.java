package com.inet.adhoc.base;

import com.inet.adhoc.base.AHHelpProvider.HelpType;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.base.page.PageType;

import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Helpers of the AdHoc wizard and its server.
 */
public class AHBaseUtils {

    private static final Logger LOGGER = Logger.getLogger( "adhoc" );

    private AHBaseUtils() {
    }

    /**
     * Compares two texts; null comes first.
     * @param a a text, may be null
     * @param b a text, may be null
     * @param ignoreCase true to ignore the case
     * @return less than, equal to or greater than 0
     */
    public static int compareStrings( String a, String b, boolean ignoreCase ) {
        // Two nulls are equal, and null sorts before any text.
        if( a == null || b == null ) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return ignoreCase ? a.compareToIgnoreCase( b ) : a.compareTo( b );
    }

    /**
     * Sorts table sources for the tree of the visual linking page: by catalog, schema and alias, or
     * for Oracle by schema, catalog and alias, ignoring the case.
     * @param tables the table sources
     * @param oracle true for an Oracle database
     */
    public static void sortTables( List<TableSourceVO> tables, boolean oracle ) {
        // All three keys ignore the case. Changing that would split tables that differ only in the
        // case of a name.
        Comparator<TableSourceVO> catalog = ( x, y ) -> compareStrings( x.getCatalog(), y.getCatalog(), true );
        Comparator<TableSourceVO> schema = ( x, y ) -> compareStrings( x.getSchema(), y.getSchema(), true );
        // For Oracle the schema is the first key. Otherwise the catalog is, and the schema only
        // breaks ties.
        Comparator<TableSourceVO> order = oracle ? schema.thenComparing( catalog ) : catalog.thenComparing( schema );
        // The alias is the last tie-breaker. List.sort is stable, so entries equal on all three
        // keys keep their order. The list is sorted in place and must be modifiable.
        tables.sort( order.thenComparing( ( x, y ) -> compareStrings( x.getAlias(), y.getAlias(), true ) ) );
    }

    /**
     * @param bytes the bytes
     * @return the bytes as hexadecimal digits, two a byte
     */
    public static String encodeArrayToString( byte[] bytes ) {
        StringBuilder text = new StringBuilder( bytes.length * 2 );
        for( byte b : bytes ) {
            // The mask after the shift drops the sign extension of the byte. For example, byte -1
            // (0xFF) shifted by 4 is still -1, masked it is 15, so it gives "ff". The digits are
            // lowercase.
            text.append( Character.forDigit( ( b >> 4 ) & 0xF, 16 ) ).append( Character.forDigit( b & 0xF, 16 ) );
        }
        return text.toString();
    }

    /**
     * @param pageType a page of the wizard
     * @return its help page; the wizard's help for other pages
     */
    public static HelpType mapPageToHelpType( PageType pageType ) {
        for( HelpType type : HelpType.values() ) {
            // Matches by constant name, so renaming a constant of either enum silently falls back
            // to Wizard. A null page also gives Wizard.
            if( pageType != null && type.name().equals( pageType.name() ) ) {
                return type;
            }
        }
        return HelpType.Wizard;
    }

    /**
     * Logs an exception.
     * @param throwable the exception
     */
    public static void logException( Throwable throwable ) {
        // toString gives the class name and the message of the exception.
        LOGGER.log( Level.WARNING, throwable.toString(), throwable );
    }

    /**
     * @return a factory of XML parsers that do not load external entities
     */
    public static DocumentBuilderFactory getDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences( false );
        // An empty value allows no protocol. A document that refers to an external DTD or schema
        // then fails to parse instead of loading it.
        factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
        factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_SCHEMA, "" );
        return factory;
    }

    /**
     * @return a new empty XML document
     */
    public static Document createBlankDocument() {
        try {
            return getDocumentBuilderFactory().newDocumentBuilder().newDocument();
        } catch( ParserConfigurationException e ) {
            // Wraps the checked exception because a default builder configuration is expected to
            // succeed.
            throw new IllegalStateException( e );
        }
    }

    /**
     * Writes an XML document without indenting, so that each element's first child is an element.
     * @param document the document
     * @param result where to write it
     * @throws TransformerException if it cannot be written
     */
    public static void transform( Document document, StreamResult result ) throws TransformerException {
        // No output properties are set, so the default transformer adds no indentation whitespace.
        // A new factory is made on every call.
        TransformerFactory.newInstance().newTransformer().transform( new DOMSource( document ), result );
    }
}
