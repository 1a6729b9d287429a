/*
 * Stand-in for the host platform's ConfigAction: a button of the configuration.
 * Here: key and label.
 */
package com.inet.config.structure.model;

public class ConfigAction {

    private String key;

    private String label;

    /**
     * @param key the key of the action
     * @param label the text of the button
     */
    public ConfigAction( String key, String label ) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }
}
