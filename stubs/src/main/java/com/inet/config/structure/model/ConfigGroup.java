/*
 * Stand-in for the host platform's ConfigGroup: a group of categories of the configuration.
 * Here: order and key, which ConfigStructure sorts and looks up by; equal by key. The display name
 * is shown by the host's configuration page only, which does not exist here.
 */
package com.inet.config.structure.model;

public class ConfigGroup {

    private final int order;

    private final String key;

    /**
     * @param order the sort position
     * @param key the key
     * @param displayName the text shown
     */
    public ConfigGroup( int order, String key, String displayName ) {
        this.order = order;
        this.key = key;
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
