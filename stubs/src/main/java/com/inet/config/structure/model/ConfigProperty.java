/*
 * Stand-in for the host platform's ConfigProperty: one field of the configuration.
 * Here: nothing shows it, so only its key is kept, by which the host's start finds the provider
 * of a field; the values are read and saved through ConfigStructureSettings.
 */
package com.inet.config.structure.model;

public class ConfigProperty {

    private final String key;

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
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
