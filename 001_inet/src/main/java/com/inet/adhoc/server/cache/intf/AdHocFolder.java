package com.inet.adhoc.server.cache.intf;

import java.util.List;

/**
 * A folder of a layout store.
 */
public interface AdHocFolder {

    /**
     * @param filename the name of a file in this folder
     * @return the file, or null if it does not exist
     */
    AdHocFile getFile( String filename );

    /**
     * @return the files of this folder
     */
    List<AdHocFile> getFiles();

    /**
     * @return the sub folders of this folder
     */
    List<AdHocFolder> getFolders();

    /**
     * @return the folder name
     */
    String getName();

    /**
     * @return the parent folder, null for the root
     */
    AdHocFolder getParent();

    /**
     * @return the time of the last change in milliseconds
     */
    long lastModified();

    /**
     * @return the access rules of this folder, null if there are none
     */
    IPermissionAccess getPermissionsAccess();

    /**
     * Called when a scan of this folder is finished.
     */
    void done();
}
