/*
 * Stand-in for the host platform's user field definition.
 * Here: describes a user field; the host has no field access rules, so every field is available to every user.
 */
package com.inet.usersandgroups.api.ui.fields.user;

import com.inet.usersandgroups.api.user.UserAccount;

public class UserFieldDefinition {

    /**
     * @param account the user that wants to see the field, or null
     * @return whether the field is shown to that user
     */
    public boolean isAvailable( UserAccount account ) {
        return true;
    }
}
