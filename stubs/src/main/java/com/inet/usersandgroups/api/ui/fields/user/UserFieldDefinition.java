/*
 * Stand-in for the host platform's user field definition.
 * Here: describes a user field by its key; every field is available to every user unless a subclass says otherwise.
 */
package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.usersandgroups.api.user.UserAccount;

public class UserFieldDefinition {

    private final String key;

    /**
     * @param key the key of the user field
     */
    public UserFieldDefinition( String key ) {
        this.key = key;
    }

    /**
     * @return the key of the user field
     */
    public String getKey() {
        return key;
    }

    /**
     * @param account the user that wants to see the field, or null
     * @return whether the field is shown to that user
     */
    public boolean isAvailable( UserAccount account ) {
        return true;
    }
}
