/*
 * Stand-in for the host platform's ConfigPropertyGroup: a titled block of properties on a category.
 * Here: order, key and display name; equal by key.
 */
package com.inet.config.structure.model;

public class ConfigPropertyGroup {

    private int order;

    private String key;

    private String displayName;

    /**
     * @param order the sort position
     * @param key the key
     * @param displayName the title shown
     */
    public ConfigPropertyGroup( int order, String key, String displayName ) {
        this.order = order;
        this.key = key;
        this.displayName = displayName;
    }

    /**
     * A group without title.
     * @param order the sort position
     * @param key the key
     */
    public ConfigPropertyGroup( int order, String key ) {
        this( order, key, null );
    }

    public int getOrder() {
        return order;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof ConfigPropertyGroup && key.equals( ((ConfigPropertyGroup)obj).key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
