package com.inet.adhoc.server.cache.intf;

/**
 * The permissions of the user of one session.
 */
public interface IPermission {

    /**
     * @return true if the user may choose data sources and tables, false if only data views
     */
    boolean allowedToUseDatasources();

    /**
     * @param fileName the file name of the layout or data view
     * @param path the display path of its folder
     * @param access the access rules of the folder, may be null
     * @return true if the user may use the layout or data view
     */
    boolean canAccess( String fileName, String path, IPermissionAccess access );
}
