/*
 * Stand-in for the reporting plug-in's ClassFinder: searches the class path for classes. Here:
 * one search, for JDBC drivers (classes that implement java.sql.Driver and whose name ends in
 * "Driver"), over each jar and folder of the class loader, in a thread of its own. The drivers
 * found are kept for DriverFinder.
 */
package com.inet.report.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ClassFinder {

    private static final Set<String> FOUND_DRIVERS = Collections.synchronizedSet( new TreeSet<>() );

    private final ClassLoader loader = ClassFinder.class.getClassLoader();

    private final List<URL> roots = new ArrayList<>();

    private volatile int value;

    private volatile String message = "";

    private ClassFinder() {
        try {
            Set<URL> found = new LinkedHashSet<>();
            for( Enumeration<URL> urls = loader.getResources( "META-INF/MANIFEST.MF" ); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                if( "jar".equals( url.getProtocol() ) ) {
                    found.add( ( (JarURLConnection)url.openConnection() ).getJarFileURL() );
                }
            }
            for( Enumeration<URL> urls = loader.getResources( "" ); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                if( "file".equals( url.getProtocol() ) ) {
                    found.add( url );
                }
            }
            roots.addAll( found );
        } catch( IOException e ) {
            message = e.toString();
        }
    }

    /**
     * @return a finder for JDBC drivers
     */
    public static ClassFinder getClassFinderForDriverAndDatabaseClasses() {
        return new ClassFinder();
    }

    /**
     * @return the class names of the drivers that any search found
     */
    public static Set<String> getFoundDrivers() {
        return new TreeSet<>( FOUND_DRIVERS );
    }

    /**
     * Starts the search in a thread of its own.
     */
    public void start() {
        Thread thread = new Thread( this::search, "ClassFinder" );
        thread.setDaemon( true );
        thread.start();
    }

    private void search() {
        for( URL root : roots ) {
            message = root.toString();
            try {
                Path path = Path.of( root.toURI() );
                List<String> names = new ArrayList<>();
                if( Files.isDirectory( path ) ) {
                    try( Stream<Path> files = Files.walk( path ) ) {
                        files.forEach( f -> names.add( path.relativize( f ).toString().replace( File.separatorChar, '/' ) ) );
                    }
                } else {
                    try( JarFile jar = new JarFile( path.toFile() ) ) {
                        for( JarEntry entry : Collections.list( jar.entries() ) ) {
                            names.add( entry.getName() );
                        }
                    }
                }
                for( String name : names ) {
                    if( name.endsWith( "Driver.class" ) && !name.contains( "$" ) ) {
                        check( name.substring( 0, name.length() - 6 ).replace( '/', '.' ) );
                    }
                }
            } catch( IOException | URISyntaxException | RuntimeException e ) {
                message = e.toString();
            }
            value++;
        }
    }

    private void check( String className ) {
        try {
            Class<?> clazz = Class.forName( className, false, loader );
            if( Driver.class.isAssignableFrom( clazz ) && !clazz.isInterface() && !java.lang.reflect.Modifier.isAbstract( clazz.getModifiers() ) ) {
                FOUND_DRIVERS.add( className );
            }
        } catch( Throwable e ) {
            // a class that cannot be loaded is no usable driver
        }
    }

    /**
     * @return the number of class path entries searched so far
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the number of class path entries
     */
    public int getMaximum() {
        return roots.size();
    }

    /**
     * @return the entry that is searched now
     */
    public String getMessage() {
        return message;
    }
}
