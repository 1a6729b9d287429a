/*
 * Stand-in for the host platform's CombinedClassLoader: finds classes and resources in a first
 * class loader, and else in a second one.
 */
package com.inet.classloader;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public class CombinedClassLoader extends ClassLoader {

    private final ClassLoader second;

    /**
     * @param first the class loader asked first
     * @param second the class loader asked when the first does not find it
     */
    public CombinedClassLoader( ClassLoader first, ClassLoader second ) {
        super( first );
        this.second = second;
    }

    @Override
    protected Class<?> findClass( String name ) throws ClassNotFoundException {
        if( second == null ) {
            throw new ClassNotFoundException( name );
        }
        return second.loadClass( name );
    }

    @Override
    protected URL findResource( String name ) {
        return second == null ? null : second.getResource( name );
    }

    @Override
    protected Enumeration<URL> findResources( String name ) throws IOException {
        Set<URL> urls = new LinkedHashSet<>();
        if( second != null ) {
            urls.addAll( Collections.list( second.getResources( name ) ) );
        }
        return Collections.enumeration( urls );
    }
}
