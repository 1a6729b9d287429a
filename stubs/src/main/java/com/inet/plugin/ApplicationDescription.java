/*
 * Stand-in for the host platform's description of the running application. The host's name is the
 * setting "host.name" (system property, default "Remote Interface"), its version the setting
 * "host.version" (default "26.10"); it has no logo.
 */
package com.inet.plugin;

import java.net.URL;

import com.inet.shared.utils.Version;

public class ApplicationDescription {

    private static final ApplicationDescription INSTANCE = new ApplicationDescription();

    private final RemoteGuiInformation remoteGuiInformation = new RemoteGuiInformation( getApplicationName() );

    public static ApplicationDescription get() {
        return INSTANCE;
    }

    public String getApplicationName() {
        return System.getProperty( "host.name", "Remote Interface" );
    }

    public Version getVersion() {
        return new Version( System.getProperty( "host.version", "26.10" ) );
    }

    /**
     * @param size the size in pixels
     * @return null: the host has no logo
     */
    public URL getLogoURL( int size ) {
        return null;
    }

    public RemoteGuiInformation getRemoteGuiInformation() {
        return remoteGuiInformation;
    }
}
