/*
 * Stand-in for the host platform's ConfigPropertyGroup: a titled block of properties on a category.
 * Here: nothing shows it, so nothing of it is kept.
 */
package com.inet.config.structure.model;

public class ConfigPropertyGroup {

    /**
     * @param order the sort position
     * @param key the key
     * @param displayName the title shown
     */
    public ConfigPropertyGroup( int order, String key, String displayName ) {
    }

    /**
     * A group without title.
     * @param order the sort position
     * @param key the key
     */
    public ConfigPropertyGroup( int order, String key ) {
    }
}
