/*
 * Stand-in for the host platform's master password store.
 * Here: keeps the hash (PasswordHashing) of the master password in <host.data>/authentication/master.properties,
 * key "password"; an empty password removes it.
 */
package com.inet.authentication;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import com.inet.config.Configuration;
import com.inet.lib.util.PasswordHashing;

public class MasterLoginData {

    private static final MasterLoginData INSTANCE = new MasterLoginData();

    private final File file = new File( new File( System.getProperty( "host.data", "data" ), "authentication" ), "master.properties" );

    /**
     * @return the master password store
     */
    public static MasterLoginData getLoginData() {
        return INSTANCE;
    }

    /**
     * The host stand-in has one store for every configuration.
     * @param config the configuration
     * @return the master password store
     */
    public static MasterLoginData getLoginData( Configuration config ) {
        return INSTANCE;
    }

    /**
     * @return whether a master password is stored
     */
    public boolean isPasswordSet() {
        return readHash() != null;
    }

    /**
     * @param password the password to check
     * @return whether it is the stored master password
     */
    public boolean isCorrectPassword( String password ) {
        return password != null && PasswordHashing.verify( password.toCharArray(), readHash() );
    }

    /**
     * Stores the hash of a new master password.
     * @param password the new password, null or empty to remove it
     * @return null on success, else the error
     */
    public synchronized Exception setPassword( String password ) {
        try {
            if( password == null || password.isEmpty() ) {
                Files.deleteIfExists( file.toPath() );
                return null;
            }
            Properties props = new Properties();
            props.setProperty( "password", PasswordHashing.hash( password.toCharArray() ) );
            file.getParentFile().mkdirs();
            try( Writer out = Files.newBufferedWriter( file.toPath(), StandardCharsets.UTF_8 ) ) {
                props.store( out, "Master password hash of the host stand-in" );
            }
            return null;
        } catch( IOException e ) {
            return e;
        }
    }

    private synchronized String readHash() {
        if( !file.exists() ) {
            return null;
        }
        Properties props = new Properties();
        try( Reader in = Files.newBufferedReader( file.toPath(), StandardCharsets.UTF_8 ) ) {
            props.load( in );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
        return props.getProperty( "password" );
    }
}
