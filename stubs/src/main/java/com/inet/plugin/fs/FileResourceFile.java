/*
 * Stand-in for the host platform's ResourceFile on the local file system; it hands every call on
 * to java.io.File.
 */
package com.inet.plugin.fs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileResourceFile implements ResourceFile {

    private final File file;

    public FileResourceFile( File file ) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public ResourceFile[] listFiles() {
        File[] files = file.listFiles();
        if( files == null ) {
            return null;
        }
        ResourceFile[] result = new ResourceFile[files.length];
        for( int i = 0; i < files.length; i++ ) {
            result[i] = new FileResourceFile( files[i] );
        }
        return result;
    }

    @Override
    public ResourceFile createChild( String name ) {
        return new FileResourceFile( new File( file, name ) );
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        return new FileInputStream( file );
    }

    @Override
    public URL getURL() throws MalformedURLException {
        return file.toURI().toURL();
    }
}
