/*
 * Stand-in for the host platform's BaseLocator: where the installation lies.
 * Here: the host's data folder (setting "host.data", default "data") is restricted.
 */
package com.inet.classloader;

import java.nio.file.Path;
import java.nio.file.Paths;

public class BaseLocator {

    /**
     * @param path a path
     * @return true if the path lies in the host's data folder, which plug-ins must not write to directly
     */
    public static boolean isRestrictedPath( Path path ) {
        Path data = Paths.get( System.getProperty( "host.data", "data" ) ).toAbsolutePath().normalize();
        return path.toAbsolutePath().normalize().startsWith( data );
    }
}
