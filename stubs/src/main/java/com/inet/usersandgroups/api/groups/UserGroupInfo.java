/*
 * Stand-in for the host platform's group description.
 * Here: the data of one group as it was stored in the UserGroupManager; no values of group fields.
 */
package com.inet.usersandgroups.api.groups;

import com.inet.id.GUID;

public class UserGroupInfo {

    private final GUID id;

    private final GroupType type;

    private final String displayName;

    private final GUID parentID;

    private final String email;

    private final boolean active;

    private volatile long lastModified = System.currentTimeMillis();

    /**
     * @param id the id of the group
     * @param type the type of the group
     * @param displayName the display name
     * @param parentID the id of the parent group or null for a top level group
     * @param email the email address(es) of the group or null
     * @param active whether the group is active
     */
    public UserGroupInfo( GUID id, GroupType type, String displayName, GUID parentID, String email, boolean active ) {
        this.id = id;
        this.type = type;
        this.displayName = displayName;
        this.parentID = parentID;
        this.email = email;
        this.active = active;
    }

    public GUID getID() {
        return id;
    }

    public GroupType getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasParent() {
        return parentID != null;
    }

    public GUID getParentID() {
        return parentID;
    }

    /**
     * @return the email address(es) of the group or null
     */
    public String getEmail() {
        return email;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * @return the time of the last change of the group or its binary data
     */
    public long getLastModified() {
        return lastModified;
    }

    void setLastModified( long lastModified ) {
        this.lastModified = lastModified;
    }

    /**
     * @param field a field of groups
     * @return the value of the field for this group; the host keeps no values of group fields, so none
     */
    public <T> T getValue( GroupField<T> field ) {
        return null;
    }
}
