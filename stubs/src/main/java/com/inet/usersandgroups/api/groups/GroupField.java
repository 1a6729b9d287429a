/*
 * Stand-in for the host platform's field of a group, named by its key. Here: a plain key; the
 * host keeps no values of group fields.
 */
package com.inet.usersandgroups.api.groups;

public class GroupField<T> {

    private final String key;

    /**
     * @param key the key of the field
     */
    public GroupField( String key ) {
        this.key = key;
    }
}
