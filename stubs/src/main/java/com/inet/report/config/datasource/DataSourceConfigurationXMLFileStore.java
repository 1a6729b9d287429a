/*
 * Stand-in for the reporting plug-in's XML store of data source configurations. Here: the
 * stand-in's own plain XML,
 *   <datasources><datasource name="..."><property name="url">...</property>...</datasource></datasources>
 * read and written with the JDK's DOM parser and transformer.
 */
package com.inet.report.config.datasource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.inet.report.ReportException;

public class DataSourceConfigurationXMLFileStore {

    private final File file;

    /**
     * @param file the XML file
     */
    public DataSourceConfigurationXMLFileStore( File file ) {
        this.file = file;
    }

    /**
     * @return the configurations in the file
     * @throws ReportException if the file cannot be read or is no such XML
     */
    public DataSourceConfiguration[] readDataSourceConfigurationFromXML() throws ReportException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            Element root = factory.newDocumentBuilder().parse( file ).getDocumentElement();
            if( !"datasources".equals( root.getTagName() ) ) {
                throw new ReportException( "No data source configurations: " + file.getName(), 0 );
            }
            List<DataSourceConfiguration> configs = new ArrayList<>();
            NodeList sources = root.getElementsByTagName( "datasource" );
            for( int i = 0; i < sources.getLength(); i++ ) {
                Element source = (Element)sources.item( i );
                DataSourceConfiguration config = new DataSourceConfiguration( source.getAttribute( "name" ), null );
                NodeList props = source.getElementsByTagName( "property" );
                for( int j = 0; j < props.getLength(); j++ ) {
                    Element prop = (Element)props.item( j );
                    config.addProperty( prop.getAttribute( "name" ), prop.getTextContent() );
                }
                configs.add( config );
            }
            return configs.toArray( new DataSourceConfiguration[0] );
        } catch( ReportException e ) {
            throw e;
        } catch( Exception e ) {
            ReportException ex = new ReportException( e.getMessage(), 0 );
            ex.initCause( e );
            throw ex;
        }
    }

    /**
     * Writes configurations to a file, the folder created if missing.
     * @param configs the configurations
     * @param file the file
     * @throws IOException if the file cannot be written
     */
    static void write( DataSourceConfiguration[] configs, File file ) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement( "datasources" );
            doc.appendChild( root );
            for( DataSourceConfiguration config : configs ) {
                Element source = doc.createElement( "datasource" );
                source.setAttribute( "name", config.getConfigurationName() );
                Properties props = config.getProperties();
                for( String key : new TreeSet<>( props.stringPropertyNames() ) ) {
                    if( "password".equals( key ) && !config.isSavePassword() ) {
                        continue;
                    }
                    Element prop = doc.createElement( "property" );
                    prop.setAttribute( "name", key );
                    prop.setTextContent( props.getProperty( key ) );
                    source.appendChild( prop );
                }
                root.appendChild( source );
            }
            File folder = file.getAbsoluteFile().getParentFile();
            if( folder != null ) {
                folder.mkdirs();
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
            transformer.transform( new DOMSource( doc ), new StreamResult( file ) );
        } catch( Exception e ) {
            throw new IOException( e.getMessage(), e );
        }
    }
}
