/*
 * Stand-in for the reporting plug-in's DataSourceConfigurationManager: the data source
 * configurations per scope. Here: scope 1 (system) and scope 2 (user) are kept in
 * <host.data>/datasources/system.xml and user.xml, scope 4 (temporary) in memory only. Every scope
 * can be read and written. A password is kept only when the configuration says to save it. Export
 * and import use the plain XML of DataSourceConfigurationXMLFileStore. The listeners are told of
 * every save and removal.
 */
package com.inet.report.config.datasource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import com.inet.report.ReportException;

public class DataSourceConfigurationManager {

    private static final Map<Integer, Map<String, DataSourceConfiguration>> SCOPES = new TreeMap<>();

    private static final List<DataSourceConfigurationChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * @param scope the scope
     * @return the configurations of the scope, by name
     */
    private static Map<String, DataSourceConfiguration> scope( int scope ) {
        synchronized( SCOPES ) {
            Map<String, DataSourceConfiguration> configs = SCOPES.get( scope );
            if( configs == null ) {
                configs = new TreeMap<>( String.CASE_INSENSITIVE_ORDER );
                File file = file( scope );
                if( file != null && file.isFile() ) {
                    try {
                        for( DataSourceConfiguration config : new DataSourceConfigurationXMLFileStore( file ).readDataSourceConfigurationFromXML() ) {
                            configs.put( config.getConfigurationName(), config );
                        }
                    } catch( ReportException e ) {
                        throw new IllegalStateException( e.getMessage(), e );
                    }
                }
                SCOPES.put( scope, configs );
            }
            return configs;
        }
    }

    /**
     * @param scope the scope
     * @return the file of a stored scope, null for the temporary scope
     */
    private static File file( int scope ) {
        checkScope( scope );
        if( scope == 4 ) {
            return null;
        }
        return new File( new File( System.getProperty( "host.data", "data" ), "datasources" ), scope == 1 ? "system.xml" : "user.xml" );
    }

    private static void checkScope( int scope ) {
        if( scope != 1 && scope != 2 && scope != 4 ) {
            throw new IllegalArgumentException( "Unknown scope: " + scope );
        }
    }

    private static void store( int scope ) {
        File file = file( scope );
        if( file != null ) {
            try {
                DataSourceConfigurationXMLFileStore.write( scope( scope ).values().toArray( new DataSourceConfiguration[0] ), file );
            } catch( IOException e ) {
                throw new UncheckedIOException( e );
            }
        }
    }

    private static DataSourceConfiguration copy( DataSourceConfiguration config, String name ) {
        DataSourceConfiguration copy = new DataSourceConfiguration( name, null );
        copy.addProperties( config.getProperties() );
        if( !copy.isSavePassword() ) {
            copy.setPassword( null );
        }
        return copy;
    }

    /**
     * @param scope the scope
     * @return copies of the configurations of the scope, sorted by name
     */
    public static DataSourceConfiguration[] getDataSourceConfigurations( int scope ) {
        synchronized( SCOPES ) {
            return scope( scope ).values().stream().map( c -> copy( c, c.getConfigurationName() ) ).toArray( DataSourceConfiguration[]::new );
        }
    }

    /**
     * @param name the name
     * @param scope the scope
     * @return a copy of the configuration, or null if the scope has none of this name
     */
    public static DataSourceConfiguration getDataSourceConfiguration( String name, int scope ) {
        synchronized( SCOPES ) {
            DataSourceConfiguration config = scope( scope ).get( name );
            return config == null ? null : copy( config, config.getConfigurationName() );
        }
    }

    /**
     * Creates a new, empty configuration; it is stored when it is saved.
     * @param name the name
     * @param scope the scope
     * @return the new configuration
     */
    public static DataSourceConfiguration createDataSourceConfiguration( String name, int scope ) {
        checkScope( scope );
        return new DataSourceConfiguration( name, null );
    }

    /**
     * Stores the configuration in the scope, replacing one of the same name.
     * @param config the configuration
     * @param scope the scope
     */
    public static void saveDataSourceConfiguration( DataSourceConfiguration config, int scope ) {
        DataSourceConfiguration old;
        DataSourceConfiguration saved = copy( config, config.getConfigurationName() );
        synchronized( SCOPES ) {
            old = scope( scope ).put( config.getConfigurationName(), saved );
            store( scope );
        }
        for( DataSourceConfigurationChangeListener listener : LISTENERS ) {
            if( old == null ) {
                listener.addedDataSourceConfiguration( saved );
                continue;
            }
            Set<String> keys = new TreeSet<>( old.getProperties().stringPropertyNames() );
            keys.addAll( saved.getProperties().stringPropertyNames() );
            for( String key : keys ) {
                if( !Objects.equals( old.getProperty( key ), saved.getProperty( key ) ) ) {
                    listener.propertyChanged( saved, key, old.getProperty( key ), saved.getProperty( key ) );
                }
            }
        }
    }

    /**
     * @param name the name
     * @param scope the scope
     */
    public static void removeDatasourceConfiguration( String name, int scope ) {
        DataSourceConfiguration removed;
        synchronized( SCOPES ) {
            removed = scope( scope ).remove( name );
            if( removed != null ) {
                store( scope );
            }
        }
        if( removed != null ) {
            for( DataSourceConfigurationChangeListener listener : LISTENERS ) {
                listener.removedDataSourceConfiguration( removed );
            }
        }
    }

    /**
     * @param listener told of every added, changed and removed configuration
     */
    public static void addDataSourceConfigurationListener( DataSourceConfigurationChangeListener listener ) {
        LISTENERS.add( listener );
    }

    /**
     * @param name the name
     * @return whether a scope (temporary, user or system) has a configuration of this name
     */
    public static boolean exists( String name ) {
        return getDataSource( name ) != null;
    }

    /**
     * @param name the name
     * @return a copy of the configuration of the name from the first scope that has one (temporary, user, system), or null
     */
    public static DataSourceConfiguration getDataSource( String name ) {
        for( int scope : new int[] { 4, 2, 1 } ) {
            DataSourceConfiguration config = getDataSourceConfiguration( name, scope );
            if( config != null ) {
                return config;
            }
        }
        return null;
    }

    /**
     * @return the names of the configurations of all scopes, sorted
     */
    public static String[] getDataSourceConfigurationNames() {
        Set<String> names = new TreeSet<>();
        synchronized( SCOPES ) {
            for( int scope : new int[] { 1, 2, 4 } ) {
                names.addAll( scope( scope ).keySet() );
            }
        }
        return names.toArray( new String[0] );
    }

    /**
     * @param name the name
     * @param scope the scope
     * @return whether the scope has a configuration of this name
     */
    public static boolean exists( String name, int scope ) {
        synchronized( SCOPES ) {
            return scope( scope ).containsKey( name );
        }
    }

    /**
     * @param name the wanted name
     * @param scope the scope
     * @return the name if the scope has none of it, else the name with the first free number appended
     */
    public static String getUniqueName( String name, int scope ) {
        String unique = name;
        for( int i = 2; exists( unique, scope ); i++ ) {
            unique = name + " " + i;
        }
        return unique;
    }

    /**
     * @param scope the scope
     * @return true for the scopes 1, 2 and 4
     */
    public static boolean isReadable( int scope ) {
        return scope == 1 || scope == 2 || scope == 4;
    }

    /**
     * @param scope the scope
     * @return true for the scopes 1, 2 and 4
     */
    public static boolean isWriteable( int scope ) {
        return isReadable( scope );
    }

    /**
     * Writes configurations to an XML file.
     * @param configs the configurations
     * @param file the file
     * @throws ReportException if the file cannot be written
     */
    public static void exportDataSourceConfigurations( DataSourceConfiguration[] configs, File file ) throws ReportException {
        try {
            DataSourceConfigurationXMLFileStore.write( configs, file );
        } catch( IOException e ) {
            ReportException ex = new ReportException( e.getMessage(), 0 );
            ex.initCause( e );
            throw ex;
        }
    }

    /**
     * Reads configurations from an XML file into a scope, replacing those of the same name.
     * @param scope the scope
     * @param file the file
     * @throws ReportException if the file cannot be read
     */
    public static void forceImportDataSourceConfigurations( int scope, File file ) throws ReportException {
        if( !isWriteable( scope ) ) {
            throw new SecurityException( "Scope " + scope + " is not writeable" );
        }
        synchronized( SCOPES ) {
            for( DataSourceConfiguration config : new DataSourceConfigurationXMLFileStore( file ).readDataSourceConfigurationFromXML() ) {
                scope( scope ).put( config.getConfigurationName(), config );
            }
            store( scope );
        }
    }
}
