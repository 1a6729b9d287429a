/*
 * Stand-in for the host platform's ConfigGroup: a group of categories of the configuration.
 * Here: order, key and display name; equal by key.
 */
package com.inet.config.structure.model;

public class ConfigGroup {

    private int order;

    private String key;

    private String displayName;

    /**
     * @param order the sort position
     * @param key the key
     * @param displayName the text shown
     */
    public ConfigGroup( int order, String key, String displayName ) {
        this.order = order;
        this.key = key;
        this.displayName = displayName;
    }

    public int getOrder() {
        return order;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof ConfigGroup && key.equals( ((ConfigGroup)obj).key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
