/*
 * Stand-in for the host platform's Permission: a named system permission.
 * Here: one instance per name, created by valueOf.
 */
package com.inet.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Permission {

    private static final Map<String, Permission> PERMISSIONS = new ConcurrentHashMap<>();

    /**
     * The permission to change the server's configuration.
     */
    public static final Permission CONFIGURATION = valueOf( "configuration" );

    private final String name;

    private Permission( String name ) {
        this.name = name;
    }

    /**
     * @param name the name of the permission
     * @return the permission of that name
     */
    public static Permission valueOf( String name ) {
        return PERMISSIONS.computeIfAbsent( name, Permission::new );
    }

    @Override
    public String toString() {
        return name;
    }
}
