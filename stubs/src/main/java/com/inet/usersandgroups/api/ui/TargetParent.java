/*
 * Stand-in for the host platform's parent entry of a selected group.
 * Here: the id and display name of an ancestor group, sent to the GUI.
 */
package com.inet.usersandgroups.api.ui;

import com.inet.id.GUID;

public class TargetParent {

    private GUID guid;

    private String displayName;

    /**
     * @param guid the id of the parent group
     * @param displayName its display name
     */
    public TargetParent( GUID guid, String displayName ) {
        this.guid = guid;
        this.displayName = displayName;
    }
}
