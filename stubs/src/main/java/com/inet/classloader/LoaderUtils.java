/*
 * Stand-in for the host platform's LoaderUtils: class loader helpers.
 * Here: the plug-ins share one class loader; bundles are looked up without falling back to the
 * JVM's locale.
 */
package com.inet.classloader;

import java.util.ResourceBundle;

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
}
