/*
 * Exposes one file on disk as an ad hoc file. It keeps the folder that created it as its parent
 * and reads the name, timestamp, URL, visibility and content from the file on each call.
 */
package com.inet.adhoc.server.cache.impl.hdstore;

import com.inet.adhoc.server.cache.intf.AdHocFile;
import com.inet.adhoc.server.cache.intf.AdHocFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * AdHocFile directly implemented by a java.io.File
 *
 */
public class HDFile implements AdHocFile {

    private AdHocFolder parent;

    private File file;

    public HDFile(AdHocFolder parent, File hdRef) {
        this.parent = parent;
        this.file = hdRef;
    }

    @Override
    public AdHocFolder getParent() {
        return parent;
    }

    @Override
    public InputStream getContent() {
        try {
            // Each call opens a new stream that the caller must close. A missing or unreadable
            // file yields null instead of an exception.
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public URL toURL() throws MalformedURLException {
        return file.toURI().toURL();
    }

    @Override
    public boolean isHidden() {
        // A name starting with a dot counts as hidden on any platform, in addition to what the
        // file system reports.
        return file.getName().startsWith(".") || file.isHidden();
    }

}
