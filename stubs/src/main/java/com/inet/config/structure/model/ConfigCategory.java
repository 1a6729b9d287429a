/*
 * Stand-in for the host platform's ConfigCategory: one page of the configuration.
 * Here: order, key, display name and icon name; equal by key.
 */
package com.inet.config.structure.model;

public class ConfigCategory {

    private int order;

    private String key;

    private String displayName;

    private String iconName;

    /**
     * @param order the sort position
     * @param key the key
     * @param displayName the text shown
     * @param iconName the name of the icon
     */
    public ConfigCategory( int order, String key, String displayName, String iconName ) {
        this.order = order;
        this.key = key;
        this.displayName = displayName;
        this.iconName = iconName;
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
