/*
 * Stand-in for the host platform's user field.
 * Here: the key of a value that a user account holds; two fields with the same key are the same field.
 */
package com.inet.usersandgroups.api;

import com.inet.field.fieldtypes.FieldTypeFactory;

public class UserField<T> {

    private final String key;

    /**
     * @param key the key of the field
     * @param type how the field is typed; the host has no field types
     */
    public UserField( String key, FieldTypeFactory type ) {
        this.key = key;
    }

    /**
     * @return the key of the field
     */
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof UserField && ((UserField<?>)obj).key.equals( key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
