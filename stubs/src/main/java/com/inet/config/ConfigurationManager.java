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
