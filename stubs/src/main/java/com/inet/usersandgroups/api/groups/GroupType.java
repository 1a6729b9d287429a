/*
 * Stand-in for the host platform's group type.
 * Here: a group type identified by its name.
 */
package com.inet.usersandgroups.api.groups;

import java.util.Objects;

public class GroupType {

    private final String name;

    /**
     * @param name the name of the type
     */
    public GroupType( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof GroupType && Objects.equals( name, ((GroupType)obj).name );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode( name );
    }
}
