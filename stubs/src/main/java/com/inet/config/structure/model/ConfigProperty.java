/*
 * Stand-in for the host platform's ConfigProperty: one field of the configuration.
 * Here: order, key, field type, label, value, tooltip, placeholder and, for selects, the options;
 * equal by key.
 */
package com.inet.config.structure.model;

import java.util.List;

public class ConfigProperty {

    private int order;

    private String key;

    private String type;

    private String label;

    private String value;

    private String tooltip;

    private String placeholder;

    private List<LocalizedKey> selectOptions;

    /**
     * @param order the sort position
     * @param key the key of the value
     * @param type the field type, e.g. "SimpleText", "Password", "Boolean", "Label"
     * @param label the label
     * @param value the current value
     * @param tooltip the tooltip
     * @param placeholder the text shown while the field is empty
     */
    public ConfigProperty( int order, String key, String type, String label, String value, String tooltip, String placeholder ) {
        this.order = order;
        this.key = key;
        this.type = type;
        this.label = label;
        this.value = value;
        this.tooltip = tooltip;
        this.placeholder = placeholder;
    }

    public int getOrder() {
        return order;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * @param selectOptions the options of a select field
     */
    public void setSelectOptions( List<LocalizedKey> selectOptions ) {
        this.selectOptions = selectOptions;
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof ConfigProperty && key.equals( ((ConfigProperty)obj).key );
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
