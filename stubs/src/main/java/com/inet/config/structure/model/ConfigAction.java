/*
 * Stand-in for the host platform's ConfigAction: a button of the configuration.
 * Here: nothing shows it, so nothing of it is kept.
 */
package com.inet.config.structure.model;

public class ConfigAction {

    /**
     * @param key the key of the action
     * @param label the text of the button
     */
    public ConfigAction( String key, String label ) {
    }
}
