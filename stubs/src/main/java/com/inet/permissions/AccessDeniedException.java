/*
 * Stand-in for the host platform's AccessDeniedException: the current user may not do something.
 * Here: unchecked, with a message naming the missing permission or the refused resource.
 */
package com.inet.permissions;

import java.net.URL;

public class AccessDeniedException extends RuntimeException {

    public AccessDeniedException() {
        super( "Access denied." );
    }

    /**
     * @param message why the access is denied
     */
    public AccessDeniedException( String message ) {
        super( message );
    }

    /**
     * @param permission the permission the user lacks
     */
    public AccessDeniedException( Permission permission ) {
        super( "Access denied, the permission '" + permission + "' is missing." );
    }

    /**
     * @param resource the resource that may not be accessed
     */
    public AccessDeniedException( URL resource ) {
        super( "Access denied: " + resource );
    }
}
