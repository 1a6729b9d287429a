/*
 * Stand-in for the host platform's AbstractStructureProvider: base of the configuration structure
 * providers. Here: no conditions, saving stores the value, texts come from the bundle
 * "<provider package>.i18n.ConfigStructure"; the added fields carry nothing, since the host's
 * configuration page that shows them does not exist here (see ConfigProperty).
 */
package com.inet.config.structure.provider;

import java.util.List;
import java.util.Set;

import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.LocalizedKey;

public abstract class AbstractStructureProvider implements ConfigStructureProvider {

    private I18nMessages messages;

    @Override
    public void addConditionsTo( List<ConfigConditionAction> actions, String categoryKey, boolean advancedMode, ConfigStructureSettings settings ) {
    }

    /**
     * Stores the value in the configuration being edited.
     */
    @Override
    public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings ) {
        settings.save( key, value );
        return ConfigStructure.SaveState.SAVE;
    }

    /**
     * @param settings the settings, which give the locale
     * @param key the key of the text in the provider's ConfigStructure bundle
     * @param args the arguments of the text
     * @return the text, the key if the bundle has none
     */
    public String translate( ConfigStructureSettings settings, String key, Object... args ) {
        if( messages == null ) {
            messages = new I18nMessages( getClass().getPackage().getName() + ".i18n.ConfigStructure", getClass() );
        }
        return messages.getMsg( settings.getLocale(), key, args );
    }

    /**
     * @return false: the host is a server, not the Designer
     */
    protected boolean isDesigner() {
        return false;
    }

    /**
     * Adds a field.
     * @param properties the properties to add to
     * @param key the key of the value
     * @param type the field type
     * @param value the value shown
     * @param settings the values being edited
     */
    protected void addTo( Set<ConfigProperty> properties, String key, String type, String value, ConfigStructureSettings settings ) {
        properties.add( new ConfigProperty( 100 * properties.size(), key, type, null, value, null, null ) );
    }

    /**
     * Adds a field for a key.
     * @param properties the properties to add to
     * @param key the key
     * @param settings the values being edited
     */
    protected void addTo( Set<ConfigProperty> properties, ConfigKey key, ConfigStructureSettings settings ) {
        addTo( properties, key.getKey(), null, null, settings );
    }

    /**
     * Adds a field of a type for a key.
     * @param properties the properties to add to
     * @param key the key
     * @param type the field type
     * @param settings the values being edited
     */
    protected void addTo( Set<ConfigProperty> properties, ConfigKey key, String type, ConfigStructureSettings settings ) {
        addTo( properties, key.getKey(), type, null, settings );
    }

    /**
     * Adds a field for a key with a given value and placeholder.
     * @param properties the properties to add to
     * @param key the key
     * @param settings the values being edited
     * @param placeholder the text shown while the field is empty
     * @param value the value shown
     */
    protected void addTo( Set<ConfigProperty> properties, ConfigKey key, ConfigStructureSettings settings, String placeholder, String value ) {
        addTo( properties, key.getKey(), null, value, settings );
    }

    /**
     * Adds a select field for a key.
     * @param properties the properties to add to
     * @param key the key
     * @param settings the values being edited
     * @param options the options, key and text
     */
    protected void addSelectTo( Set<ConfigProperty> properties, ConfigKey key, ConfigStructureSettings settings, List<LocalizedKey> options ) {
        addTo( properties, key.getKey(), "Select", null, settings );
    }
}
