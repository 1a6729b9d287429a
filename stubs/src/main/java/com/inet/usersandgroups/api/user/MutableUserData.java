/*
 * Stand-in for the host platform's set of changes to a user account.
 * Here: the field values to write; UserManager.updateUserData applies them (null removes a value).
 */
package com.inet.usersandgroups.api.user;

import java.util.LinkedHashMap;
import java.util.Map;

import com.inet.usersandgroups.api.UserField;

public class MutableUserData {

    private final Map<UserField<?>, Object> values = new LinkedHashMap<>();

    /**
     * @param field the field
     * @param value the new value, null to remove it
     */
    public <T> void put( UserField<T> field, T value ) {
        values.put( field, value );
    }

    Map<UserField<?>, Object> getValues() {
        return values;
    }
}
