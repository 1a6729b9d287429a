/*
 * Stand-in for the host platform's ConfigurationManager: gives the configuration in use.
 * Here: one configuration, stored in <host.data>/config/configuration.properties; no recovery or
 * help center mode.
 */
package com.inet.config;

import java.io.File;

public class ConfigurationManager {

    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private Configuration current;

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the configuration in use, loaded on first call
     */
    public synchronized Configuration getCurrent() {
        if( current == null ) {
            current = new Configuration( new File( System.getProperty( "host.data", "data" ), "config/configuration.properties" ) );
        }
        return current;
    }

    /**
     * @param scope a configuration scope: 1 system, 2 user, 4 temporary
     * @return true for these scopes: the stand-in can write each of them
     */
    public static boolean isWriteable( int scope ) {
        return scope == 1 || scope == 2 || scope == 4;
    }

    /**
     * @return false: the host never starts in recovery mode
     */
    public static boolean isRecoveryMode() {
        return false;
    }

    /**
     * @return false: the host never runs as help center
     */
    public static boolean isHelpCenterMode() {
        return false;
    }
}
