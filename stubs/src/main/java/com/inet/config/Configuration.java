/*
 * Stand-in for the host platform's Configuration: a set of named string values.
 * Here: kept in memory and written to a properties file on every change.
 */
package com.inet.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.annotation.Nullable;

import com.inet.logging.LogManager;

public class Configuration {

    private final Properties values = new Properties();

    private final File file;

    /**
     * Loads the values from the file if it exists.
     * @param file the properties file that holds the values
     */
    Configuration( File file ) {
        this.file = file;
        if( file.isFile() ) {
            try( InputStream in = new FileInputStream( file ) ) {
                values.load( in );
            } catch( IOException e ) {
                LogManager.getApplicationLogger().error( e );
            }
        }
    }

    /**
     * @param key the name of the value
     * @return the stored value, or null
     */
    @Nullable
    public String get( String key ) {
        return values.getProperty( key );
    }

    /**
     * @param key the name of the value
     * @param defaultValue returned while no value is stored
     * @return the stored value or the default
     */
    @Nullable
    public String get( String key, @Nullable String defaultValue ) {
        return values.getProperty( key, defaultValue );
    }

    /**
     * @param key the key
     * @return the stored value or the default the key names
     */
    @Nullable
    public String get( ConfigKey key ) {
        return get( key.getKey(), key.getDefault() );
    }

    /**
     * Stores a value and saves the file.
     * @param key the name of the value
     * @param value the value, null removes it
     */
    public void put( String key, @Nullable String value ) {
        synchronized( values ) {
            if( value == null ) {
                values.remove( key );
            } else {
                values.setProperty( key, value );
            }
            save();
        }
    }

    private void save() {
        file.getParentFile().mkdirs();
        try( OutputStream out = new FileOutputStream( file ) ) {
            values.store( out, "configuration" );
        } catch( IOException e ) {
            LogManager.getApplicationLogger().error( e );
        }
    }
}
