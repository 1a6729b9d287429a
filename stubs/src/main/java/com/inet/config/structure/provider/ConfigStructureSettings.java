/*
 * Stand-in for the host platform's ConfigStructureSettings: what a structure provider works on, the
 * configuration being edited, the values changed on the page and the locale.
 */
package com.inet.config.structure.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.structure.model.ConfigConditionAction;

public class ConfigStructureSettings {

    private final Configuration configuration;

    private final Locale locale;

    private final Map<String, String> changedValues;

    /**
     * @param configuration the configuration being edited
     * @param locale the locale of the texts
     * @param changedValues the values changed on the page and not yet saved, null for none
     */
    public ConfigStructureSettings( Configuration configuration, Locale locale, @Nullable Map<String, String> changedValues ) {
        this.configuration = configuration;
        this.locale = locale;
        this.changedValues = changedValues != null ? changedValues : new HashMap<>();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * @param key the key
     * @return the changed value, else the stored one, else null
     */
    @Nullable
    public String getValue( String key ) {
        String value = changedValues.get( key );
        return value != null ? value : configuration.get( key );
    }

    /**
     * @param key the key
     * @return the changed value, else the stored one, else the key's default
     */
    @Nullable
    public String getValue( ConfigKey key ) {
        String value = changedValues.get( key.getKey() );
        return value != null ? value : configuration.get( key );
    }

    /**
     * @return false: the host has no licence, so no "Plus" edition
     */
    public boolean isPlus() {
        return false;
    }

    /**
     * @param key the key of a field
     * @param conditions the conditions in force
     * @return false if a condition that enables or shows the field does not hold
     */
    public boolean isEnabled( String key, List<ConfigConditionAction> conditions ) {
        for( ConfigConditionAction action : conditions ) {
            if( action.appliesTo( key ) && !action.isMet( this::getValue ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param key the key
     * @return the value changed on the page, null if unchanged
     */
    @Nullable
    public String getChangedValue( String key ) {
        return changedValues.get( key );
    }

    /**
     * @param key the key
     * @return the stored value or the key's default, never null
     */
    public String getOriginalValue( ConfigKey key ) {
        String value = configuration.get( key );
        return value != null ? value : "";
    }

    /**
     * @param key the key of a field
     * @param conditions the conditions in force
     * @return false if a condition that enables the field does not hold
     */
    public boolean isValidatable( ConfigKey key, List<ConfigConditionAction> conditions ) {
        return isEnabled( key.getKey(), conditions );
    }

    /**
     * Stores a value in the configuration being edited.
     * @param key the key
     * @param value the value, null removes it
     */
    public void save( String key, @Nullable String value ) {
        configuration.put( key, value );
        changedValues.remove( key );
    }
}
