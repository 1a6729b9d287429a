/*
 * Stand-in for the host platform's PersistenceEntry: a node of the Persistence with data or
 * children. Here: a file (data) or folder (children) under the persistence folder.
 */
package com.inet.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class PersistenceEntry {

    private final File root;

    private final String path;

    private final File file;

    PersistenceEntry( File root, String path ) {
        this.root = root;
        this.path = trim( path );
        this.file = this.path.isEmpty() ? root : new File( root, this.path );
    }

    private static String trim( String path ) {
        String result = path.replace( '\\', '/' );
        while( result.startsWith( "/" ) ) {
            result = result.substring( 1 );
        }
        while( result.endsWith( "/" ) ) {
            result = result.substring( 0, result.length() - 1 );
        }
        return result;
    }

    /**
     * @return the last part of the path
     */
    public String getName() {
        return file.getName();
    }

    /**
     * @return the path in the persistence
     */
    public String getPath() {
        return path;
    }

    /**
     * @return whether the entry has data or children
     */
    public boolean exists() {
        return file.exists();
    }

    /**
     * @return the child entries, sorted by name; empty if there are none
     */
    public List<PersistenceEntry> getChildren() {
        List<PersistenceEntry> children = new ArrayList<>();
        String[] names = file.list();
        if( names != null ) {
            Arrays.sort( names );
            for( String name : names ) {
                children.add( new PersistenceEntry( root, path.isEmpty() ? name : path + '/' + name ) );
            }
        }
        return children;
    }

    /**
     * @return the data, null if the entry has none
     */
    @Nullable
    public byte[] getBytes() {
        if( !file.isFile() ) {
            return null;
        }
        try {
            return Files.readAllBytes( file.toPath() );
        } catch( IOException e ) {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @return a stream of the data
     * @throws IOException if the entry has no data
     */
    public InputStream getInputStream() throws IOException {
        return new FileInputStream( file );
    }

    /**
     * Replaces the data; it is stored when the stream is closed.
     * @return a stream to write the data to
     * @throws IOException if the data can not be written
     */
    public OutputStream getOutputStream() throws IOException {
        file.getParentFile().mkdirs();
        return new FileOutputStream( file );
    }

    /**
     * Deletes the entry with all its children.
     */
    public void deleteTree() {
        delete( file );
    }

    private static void delete( File f ) {
        File[] children = f.listFiles();
        if( children != null ) {
            for( File child : children ) {
                delete( child );
            }
        }
        f.delete();
    }
}
