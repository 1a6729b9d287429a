/*
 * Stand-in for the host platform's BaseLocator: where the installation lies.
 * Here: the base directory is the working directory, and the host's data folder (setting
 * "host.data", default "data") is restricted.
 */
package com.inet.classloader;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.inet.plugin.fs.FileResourceFile;
import com.inet.plugin.fs.ResourceFile;

public class BaseLocator {

    /**
     * @return the working directory
     */
    public static ResourceFile getBaseDirectory() {
        return new FileResourceFile( new File( "" ).getAbsoluteFile() );
    }

    /**
     * @param path a path
     * @return true if the path lies in the host's data folder, which plug-ins must not write to directly
     */
    public static boolean isRestrictedPath( Path path ) {
        Path data = Paths.get( System.getProperty( "host.data", "data" ) ).toAbsolutePath().normalize();
        return path.toAbsolutePath().normalize().startsWith( data );
    }
}
