/*
 * Stand-in for the host platform's ConfigPropertyGroup: a titled block of properties on a category.
 * Here: only its key is kept, by which the host's start finds the fields of a category.
 */
package com.inet.config.structure.model;

public class ConfigPropertyGroup {

    private final String key;

    /**
     * @param order the sort position
     * @param key the key
     * @param displayName the title shown
     */
    public ConfigPropertyGroup( int order, String key, String displayName ) {
        this.key = key;
    }

    /**
     * A group without title.
     * @param order the sort position
     * @param key the key
     */
    public ConfigPropertyGroup( int order, String key ) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
