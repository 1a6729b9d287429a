/*
 * Stand-in for the host platform's field type factory.
 * Here: the type of a user field; the host has no field search, so the type carries no settings.
 */
package com.inet.field.fieldtypes;

public class FieldTypeFactory {

    /**
     * @return a field type that is worked out from the values
     */
    public static FieldTypeFactory auto() {
        return new FieldTypeFactory();
    }

    /**
     * @return the field type without a search tag
     */
    public FieldTypeFactory withoutSearchTag() {
        return this;
    }
}
