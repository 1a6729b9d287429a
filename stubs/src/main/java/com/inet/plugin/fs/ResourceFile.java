/*
 * Stand-in for the host platform's file abstraction: a file or folder that plug-ins read through.
 */
package com.inet.plugin.fs;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public interface ResourceFile {

    String getName();

    boolean isDirectory();

    boolean exists();

    long lastModified();

    /**
     * @return the files and folders in this folder, null if this is no folder
     */
    ResourceFile[] listFiles();

    /**
     * @param name the name of the child
     * @return the child of this folder with the name; it need not exist
     */
    ResourceFile createChild( String name );

    InputStream getInputStream() throws FileNotFoundException;

    URL getURL() throws MalformedURLException;
}
