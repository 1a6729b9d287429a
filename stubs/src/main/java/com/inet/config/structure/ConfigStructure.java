/*
 * Stand-in for the host platform's ConfigStructure: the configuration as groups and categories,
 * collected from every registered ConfigStructureProvider and sorted by their order, and the search
 * for the provider and category of a field.
 */
package com.inet.config.structure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import com.inet.config.Configuration;
import com.inet.config.provider.DefaultConfigurationProvider;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.plugin.ServerPluginManager;

public class ConfigStructure {

    /**
     * What the configuration page must do after a value was saved.
     */
    public enum SaveState {
        /** the value was saved */
        SAVE,
        /** the value was saved and the page must reload */
        RELOAD
    }

    private final boolean advancedMode;

    private final ConfigStructureSettings settings;

    /**
     * @param configuration the configuration shown
     * @param locale the locale of the texts
     * @param advancedMode whether advanced entries are shown too
     * @param changedValues values changed and not yet saved, null for none
     * @param provider the provider of the configurations
     */
    public ConfigStructure( Configuration configuration, Locale locale, boolean advancedMode, @Nullable Map<String, String> changedValues,
                            DefaultConfigurationProvider provider ) {
        this.advancedMode = advancedMode;
        this.settings = new ConfigStructureSettings( configuration, locale, changedValues );
    }

    /**
     * @return the groups of all providers, sorted
     */
    public List<ConfigGroup> getGroups() {
        Set<ConfigGroup> groups = new LinkedHashSet<>();
        for( ConfigStructureProvider provider : ServerPluginManager.getInstance().get( ConfigStructureProvider.class ) ) {
            provider.addGroupsTo( groups, advancedMode, settings );
        }
        List<ConfigGroup> result = new ArrayList<>( groups );
        result.sort( Comparator.comparingInt( ConfigGroup::getOrder ) );
        return result;
    }

    /**
     * @param groupKey the key of a group
     * @return the categories of the group from all providers, sorted
     */
    public List<ConfigCategory> getCategories( String groupKey ) {
        Set<ConfigCategory> categories = new LinkedHashSet<>();
        for( ConfigStructureProvider provider : ServerPluginManager.getInstance().get( ConfigStructureProvider.class ) ) {
            provider.addCategoriesTo( categories, groupKey, advancedMode, settings );
        }
        List<ConfigCategory> result = new ArrayList<>( categories );
        result.sort( Comparator.comparingInt( ConfigCategory::getOrder ) );
        return result;
    }

    /**
     * Finds a field in the categories of all groups, as the configuration page lists them.
     * @param key the key of the field
     * @return the key of the field's category and the provider that adds the field, null if none does
     */
    @Nullable
    public Map.Entry<String, ConfigStructureProvider> findProperty( String key ) {
        List<ConfigStructureProvider> providers = ServerPluginManager.getInstance().get( ConfigStructureProvider.class );
        for( ConfigGroup group : getGroups() ) {
            for( ConfigCategory category : getCategories( group.getKey() ) ) {
                Set<ConfigPropertyGroup> propertyGroups = new LinkedHashSet<>();
                for( ConfigStructureProvider provider : providers ) {
                    provider.addPropertyGroupsTo( propertyGroups, category.getKey(), advancedMode, settings );
                }
                for( ConfigPropertyGroup propertyGroup : propertyGroups ) {
                    for( ConfigStructureProvider provider : providers ) {
                        Set<ConfigProperty> properties = new LinkedHashSet<>();
                        provider.addPropertiesTo( properties, propertyGroup.getKey(), advancedMode, settings );
                        for( ConfigProperty property : properties ) {
                            if( key.equals( property.getKey() ) ) {
                                return Map.entry( category.getKey(), provider );
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
