/*
 * Stand-in for the host platform's group type definition extension.
 * Here: registered with the ServerPluginManager; gives a group type and its icon.
 */
package com.inet.usersandgroups.api.groups;

import java.net.URL;

public interface GroupTypeDef {

    /**
     * @return the group type this definition describes
     */
    GroupType getGroupType();

    /**
     * @param size the requested size in pixels
     * @return the icon of the group type
     */
    URL getIconURL( int size );
}
