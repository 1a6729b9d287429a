/*
 * Stand-in for the host platform's key of binary user data.
 * Here: names one piece of binary data (an avatar, settings); keys with the same name are equal.
 */
package com.inet.usersandgroups.api.user;

public class BinaryDataKey {

    private final String key;

    /**
     * @param key the name of the data
     * @param includeInTakeout whether the data belongs to the user's takeout; the host has no takeout of binary data
     * @param exportable whether the data goes into an export; the host has no export
     */
    public BinaryDataKey( String key, boolean includeInTakeout, boolean exportable ) {
        this.key = key;
    }

    /**
     * @return the name of the data
     */
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof BinaryDataKey && ((BinaryDataKey)obj).key.equals( key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
