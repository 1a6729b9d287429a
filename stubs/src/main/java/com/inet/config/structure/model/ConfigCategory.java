/*
 * Stand-in for the host platform's ConfigCategory: one page of the configuration.
 * Here: order and key, which ConfigStructure sorts and looks up by; equal by key. Display name and
 * icon are shown by the host's configuration page only, which does not exist here.
 */
package com.inet.config.structure.model;

public class ConfigCategory {

    private final int order;

    private final String key;

    /**
     * @param order the sort position
     * @param key the key
     * @param displayName the text shown
     * @param iconName the name of the icon
     */
    public ConfigCategory( int order, String key, String displayName, String iconName ) {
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
        return obj instanceof ConfigCategory && key.equals( ((ConfigCategory)obj).key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
