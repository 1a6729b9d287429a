/*
 * Stand-in for the host platform's child entry of a selected group.
 * Here: the id and display name of a descendant group, sent to the GUI.
 */
package com.inet.usersandgroups.api.ui;

import com.inet.id.GUID;

public class TargetChild {

    private GUID guid;

    private String displayName;

    /**
     * @param guid the id of the child group
     * @param displayName its display name
     */
    public TargetChild( GUID guid, String displayName ) {
        this.guid = guid;
        this.displayName = displayName;
    }
}
