/*
 * Stand-in for the host platform's entry of a users-or-groups selection.
 * Here: a selected user or group with its type name, display name, and a group's children and parents.
 */
package com.inet.usersandgroups.api.ui;

import java.util.List;

import com.inet.id.GUID;

public class TargetEntry {

    private GUID guid;

    private Type entryType;

    private String type;

    private String displayName;

    private List<TargetChild> children;

    private List<TargetParent> parents;

    /**
     * @param guid the id of the user or group
     * @param entryType whether it is a user or a group
     * @param type the name of the account type or group type
     * @param displayName the display name
     */
    public TargetEntry( GUID guid, Type entryType, String type, String displayName ) {
        this.guid = guid;
        this.entryType = entryType;
        this.type = type;
        this.displayName = displayName;
    }

    public GUID getGuid() {
        return guid;
    }

    public Type getEntryType() {
        return entryType;
    }

    public void setChildren( List<TargetChild> children ) {
        this.children = children;
    }

    public void setParents( List<TargetParent> parents ) {
        this.parents = parents;
    }
}
