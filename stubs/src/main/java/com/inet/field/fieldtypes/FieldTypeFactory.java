/*
 * Stand-in for the host platform's field type factory.
 * Here: a small value that tells how a user field is typed and whether it is search tagged.
 */
package com.inet.field.fieldtypes;

public class FieldTypeFactory {

    private final boolean searchTag;

    private FieldTypeFactory( boolean searchTag ) {
        this.searchTag = searchTag;
    }

    /**
     * @return a field type that is worked out from the values, search tagged
     */
    public static FieldTypeFactory auto() {
        return new FieldTypeFactory( true );
    }

    /**
     * @return the same field type without a search tag
     */
    public FieldTypeFactory withoutSearchTag() {
        return new FieldTypeFactory( false );
    }

    /**
     * @return whether the field can be searched by its tag
     */
    public boolean isSearchTag() {
        return searchTag;
    }
}
