package com.inet.adhoc.server.cache.intf;

/**
 * The access rules of a layout folder.
 */
public interface IPermissionAccess {

    /**
     * @param user the user
     * @return true if the user may read the folder's layouts
     */
    boolean canAccess( String user );
}
