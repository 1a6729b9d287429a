/*
 * Stand-in for the host platform's exception for a refused access.
 * Here: an unchecked exception that names the missing permission, if any.
 */
package com.inet.authentication;

import com.inet.permissions.Permission;

public class AccessForbiddenException extends RuntimeException {

    /**
     * Access refused because no user is logged in or the access is not allowed at all.
     */
    public AccessForbiddenException() {
        super( "Access forbidden." );
    }

    /**
     * @param permission the permission that the current user lacks
     */
    public AccessForbiddenException( Permission permission ) {
        super( "Access forbidden. Missing permission: " + permission );
    }
}
