/*
 * Stand-in for the host platform's ConditionGenerator: builds conditions on configuration values and
 * the actions that depend on them. Here: conditions of the form "property equals value".
 */
package com.inet.config.structure.provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;

public class ConditionGenerator {

    /**
     * @return a new, empty condition to fill with property, operator and value
     */
    public Condition createCondition() {
        return new Condition();
    }

    /**
     * @param condition the condition
     * @param keys the fields that are enabled while the condition holds
     * @return the action
     */
    public ConfigConditionAction enableActionFor( ConfigCondition condition, ConfigKey... keys ) {
        List<String> names = new ArrayList<>();
        for( ConfigKey key : keys ) {
            names.add( key.getKey() );
        }
        return new ConfigConditionAction( condition, names );
    }

    /**
     * @param condition the condition
     * @param keys the fields that are shown while the condition holds; like disabled fields, hidden
     *            fields are not validated
     * @return the action
     */
    public ConfigConditionAction visibleActionFor( ConfigCondition condition, ConfigKey... keys ) {
        return enableActionFor( condition, keys );
    }

    /**
     * A condition on one configuration value.
     */
    public static class Condition extends ConfigCondition {

        private ConfigKey property;

        private String value;

        /**
         * @param key the value the condition looks at
         * @return this
         */
        public Condition property( ConfigKey key ) {
            this.property = key;
            return this;
        }

        /**
         * The value must equal the given value; the only comparison here.
         * @return this
         */
        public Condition equals() {
            return this;
        }

        /**
         * @param value the value to compare with
         * @return this
         */
        public Condition value( String value ) {
            this.value = value;
            return this;
        }

        /**
         * @param value the value to compare with, as the text of a boolean
         * @return this
         */
        public Condition value( Boolean value ) {
            return value( String.valueOf( value ) );
        }

        /**
         * @param values gives the current value of a key, null if none; then the key's default counts
         * @return whether the condition holds
         */
        @Override
        public boolean isMet( Function<String, String> values ) {
            String current = values.apply( property.getKey() );
            if( current == null ) {
                current = property.getDefault();
            }
            return Objects.equals( current, value );
        }
    }
}
