/*
 * Stand-in for the report engine's report file reader: reads title, comments, translations and
 * the thumbnail of a report file in the stand-in's XML without building an engine.
 */
package com.inet.report.parser;

import com.inet.report.translation.Translations;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the summary of a report file.
 */
public class RFReader {

    private final Element root;

    /**
     * @param url the report file
     * @throws IOException if it cannot be read or is no report file
     */
    public RFReader( URL url ) throws IOException {
        try( InputStream in = url.openStream() ) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            root = factory.newDocumentBuilder().parse( in ).getDocumentElement();
        } catch( IOException e ) {
            throw e;
        } catch( Exception e ) {
            throw new IOException( e.getMessage(), e );
        }
        if( !"report".equals( root.getTagName() ) ) {
            throw new IOException( "Not a report file: " + url );
        }
    }

    private Element child( Element parent, String tag ) {
        NodeList nodes = parent.getChildNodes();
        for( int i = 0; i < nodes.getLength(); i++ ) {
            Node n = nodes.item( i );
            if( n instanceof Element && tag.equals( ((Element)n).getTagName() ) ) {
                return (Element)n;
            }
        }
        return null;
    }

    /**
     * @return "Title" and "Comments" of the report, those that are set
     * @throws IOException never once the file is read; kept for the callers
     */
    public Hashtable<String, String> getSummaryMetaInfo() throws IOException {
        Hashtable<String, String> info = new Hashtable<>();
        Element summary = child( root, "summary" );
        if( summary != null ) {
            if( summary.hasAttribute( "title" ) ) {
                info.put( "Title", summary.getAttribute( "title" ) );
            }
            if( summary.hasAttribute( "comments" ) ) {
                info.put( "Comments", summary.getAttribute( "comments" ) );
            }
        }
        return info;
    }

    /**
     * @return the translations of the report
     * @throws IOException never once the file is read; kept for the callers
     */
    public Translations getTranslations() throws IOException {
        Translations translations = new Translations();
        Element t = child( root, "translations" );
        if( t != null ) {
            NodeList locales = t.getElementsByTagName( "locale" );
            for( int i = 0; i < locales.getLength(); i++ ) {
                Element l = (Element)locales.item( i );
                NodeList texts = l.getElementsByTagName( "text" );
                for( int j = 0; j < texts.getLength(); j++ ) {
                    Element text = (Element)texts.item( j );
                    translations.addTranslation( Locale.forLanguageTag( l.getAttribute( "name" ) ), text.getAttribute( "original" ), text.getAttribute( "translated" ) );
                }
            }
        }
        return translations;
    }

    /**
     * @return the thumbnail image of the report, or null if it has none
     * @throws IOException if the thumbnail is no base64
     */
    public byte[] getThumbnail() throws IOException {
        Element thumbnail = child( root, "thumbnail" );
        if( thumbnail == null ) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode( thumbnail.getTextContent().trim() );
        } catch( IllegalArgumentException e ) {
            throw new IOException( e.getMessage(), e );
        }
    }
}
