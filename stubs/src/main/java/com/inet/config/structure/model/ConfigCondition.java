/*
 * Stand-in for the host platform's ConfigCondition: a condition on configuration values on which
 * fields are shown or enabled. Here: ConditionGenerator builds the one kind, "property equals value".
 */
package com.inet.config.structure.model;

import java.util.function.Function;

public abstract class ConfigCondition {

    /**
     * @param values gives the current value of a key, null if none
     * @return whether the condition holds
     */
    public abstract boolean isMet( Function<String, String> values );
}
