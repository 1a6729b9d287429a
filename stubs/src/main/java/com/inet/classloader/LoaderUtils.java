/*
 * Stand-in for the host platform's LoaderUtils: class loader helpers.
 * Here: the plug-ins share one class loader; bundles are looked up without falling back to the
 * JVM's locale; XML factories are protected against external entities.
 */
package com.inet.classloader;

import java.util.ResourceBundle;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

public class LoaderUtils {

    /**
     * Control for ResourceBundle lookups: properties and classes, no fallback to the default locale.
     */
    public static final ResourceBundle.Control CONTROL = ResourceBundle.Control.getNoFallbackControl( ResourceBundle.Control.FORMAT_DEFAULT );

    /**
     * @return the class loader that sees the resources of all plug-ins
     */
    public static ClassLoader getUpdateableClassLoader() {
        return LoaderUtils.class.getClassLoader();
    }

    /**
     * @return a namespace-aware factory that loads no external entities
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware( true );
        factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
        factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_SCHEMA, "" );
        factory.setExpandEntityReferences( false );
        return factory;
    }
}
