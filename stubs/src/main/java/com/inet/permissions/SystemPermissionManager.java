/*
 * Stand-in for the host platform's SystemPermissionManager: plug-ins add their permissions here.
 * Here: the permission of the name is returned; as SystemPermissionChecker grants every permission
 * to an Administrator, parent, position and defaults are not kept.
 */
package com.inet.permissions;

public class SystemPermissionManager {

    /**
     * @param name the name of the permission
     * @param parent the name of the parent permission
     * @param implied permissions that this one implies
     * @param position the position in the permission list
     * @param defaultValue whether users have it by default
     * @param owner the plug-in class that adds it
     * @return the permission
     */
    public static Permission add( String name, String parent, Permission[] implied, int position, boolean defaultValue, Class<?> owner ) {
        return Permission.valueOf( name );
    }
}
