/*
 * Stands in for a folder with no contents. It keeps only the name it was given, finds no file,
 * lists no files or folders, and reports no parent, a last-modified time of 0 and no permission
 * access.
 */
package com.inet.adhoc.server.cache.impl;

import com.inet.adhoc.server.cache.intf.AdHocFile;
import com.inet.adhoc.server.cache.intf.AdHocFolder;
import com.inet.adhoc.server.cache.intf.IPermissionAccess;

import java.util.ArrayList;
import java.util.List;

/**
 *  This folder is used if there is a default empty folder needed  
 *
 */
public class NullAdHocFolder implements AdHocFolder {

    private final String name;

    public NullAdHocFolder(String name) {
        this.name = name;
    }

    @Override
    public AdHocFile getFile(String filename) {
        return null;
    }

    @Override
    public List<AdHocFile> getFiles() {
        // A new list is returned on each call, so a caller that adds to it does not affect other
        // callers.
        return new ArrayList<AdHocFile>();
    }

    @Override
    public List<AdHocFolder> getFolders() {
        return new ArrayList<AdHocFolder>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AdHocFolder getParent() {
        return null;
    }

    @Override
    public long lastModified() {
        return 0;
    }

    @Override
    public IPermissionAccess getPermissionsAccess() {
        return null;
    }

    @Override
    public void done() {
    }

}
