/*
 * Adapts a single ResourceFile to the AdHocFile interface by delegating name, timestamp, URL and
 * content to it and remembering the folder it was listed from.
 */
package com.inet.adhoc.server.cache.impl.resourcestore;

import com.inet.adhoc.server.cache.intf.AdHocFile;
import com.inet.adhoc.server.cache.intf.AdHocFolder;
import com.inet.plugin.fs.ResourceFile;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Read a file from an GenericResourceStore.
 */
public class ResourceStoreFile implements AdHocFile {

    private AdHocFolder parent;
    private ResourceFile resourceFile;

    /**
     * @param parent the parent folder
     * @param file the file
     */
    public ResourceStoreFile(AdHocFolder parent, ResourceFile file) {
        this.parent = parent;
        resourceFile = file;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdHocFolder getParent() {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getContent() {
        try {
            // A missing file yields null instead of an exception, so callers must check the
            // returned stream.
            return resourceFile.getInputStream();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return resourceFile.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long lastModified() {
        return resourceFile.lastModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL toURL() throws MalformedURLException {
        return this.resourceFile.getURL();
    }

    @Override
    public boolean isHidden() {
        // Names starting with a dot count as hidden, e.g. the permission file .inet.permissions
        // that ResourceStoreFolder reads.
        return resourceFile.getName().startsWith(".");
    }
}
