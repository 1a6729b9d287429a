/*
 * Stand-in for the host platform's ConfigConditionAction: enables fields only while a condition on
 * other values holds. Here: the condition and the keys of the fields it enables.
 */
package com.inet.config.structure.model;

import java.util.List;
import java.util.function.Function;

public class ConfigConditionAction {

    private ConfigCondition condition;

    private List<String> keys;

    /**
     * @param condition the condition
     * @param keys the keys of the fields that are enabled while it holds
     */
    public ConfigConditionAction( ConfigCondition condition, List<String> keys ) {
        this.condition = condition;
        this.keys = keys;
    }

    /**
     * @param key the key of a field
     * @return whether this action enables the field
     */
    public boolean appliesTo( String key ) {
        return keys.contains( key );
    }

    /**
     * @param values gives the current value of a key, null if none
     * @return whether the condition holds
     */
    public boolean isMet( Function<String, String> values ) {
        return condition.isMet( values );
    }
}
