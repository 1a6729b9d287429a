/*
 * Stand-in for the reporting plug-in's DriverFinder: the JDBC drivers that can be used. Here: the
 * drivers that the class path registers as java.sql.Driver services, plus those that a
 * ClassFinder search found. Name and company come from the driver jar's manifest.
 */
package com.inet.report.config.datasource;

import java.sql.Driver;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;

import com.inet.report.util.ClassFinder;

public class DriverFinder {

    /**
     * @param locale the locale of the texts
     * @return a driver finder
     */
    public static DriverFinder getInstance( Locale locale ) {
        return new DriverFinder();
    }

    /**
     * @return the class names of all known drivers
     */
    public static Set<String> getDriverClassNames() {
        Set<String> names = new TreeSet<>( ClassFinder.getFoundDrivers() );
        for( ServiceLoader.Provider<Driver> provider : ServiceLoader.load( Driver.class, DriverFinder.class.getClassLoader() ).stream().toList() ) {
            names.add( provider.type().getName() );
        }
        return names;
    }

    /**
     * @param className the class name of a driver
     * @return the name that its jar gives, else the class name
     */
    public static String getDisplayName( String className ) {
        Package pkg = load( className ).getPackage();
        String title = pkg == null ? null : pkg.getImplementationTitle();
        return title == null ? className : title;
    }

    private static Class<?> load( String className ) {
        try {
            return Class.forName( className, false, DriverFinder.class.getClassLoader() );
        } catch( ClassNotFoundException e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Adds one row per driver: display name, class name, company and version.
     * @param driverList receives the rows
     * @param knownDriverClasses receives class name to display name
     */
    public void loadAllDrivers( List<Object[]> driverList, Map<String, String> knownDriverClasses ) {
        for( String className : getDriverClassNames() ) {
            Package pkg = load( className ).getPackage();
            String vendor = pkg == null ? null : pkg.getImplementationVendor();
            String version = pkg == null ? null : pkg.getImplementationVersion();
            String name = getDisplayName( className );
            driverList.add( new Object[] { name, className, vendor == null ? "" : vendor, version == null ? "" : version } );
            knownDriverClasses.put( className, name );
        }
    }
}
