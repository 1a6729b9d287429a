/*
 * Stand-in for the host platform's ConfigStructureProvider: an extension that adds groups,
 * categories and fields to the configuration, validates and saves them.
 * Here: the interface that ConfigStructure asks of every registered provider.
 */
package com.inet.config.structure.provider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

public interface ConfigStructureProvider {

    void addGroupsTo( Set<ConfigGroup> groups, boolean advancedMode, ConfigStructureSettings settings );

    void addCategoriesTo( Set<ConfigCategory> categories, String groupKey, boolean advancedMode, ConfigStructureSettings settings );

    URL getCategoryIcon( String categoryKey );

    void addPropertyGroupsTo( Set<ConfigPropertyGroup> propertyGroups, String categoryKey, boolean advancedMode, ConfigStructureSettings settings );

    void addPropertiesTo( Set<ConfigProperty> properties, String propertyGroupKey, boolean advancedMode, ConfigStructureSettings settings );

    void addConditionsTo( List<ConfigConditionAction> actions, String categoryKey, boolean advancedMode, ConfigStructureSettings settings );

    /**
     * @param categoryKey the category to check, null for all
     * @param messages receives the findings
     * @param conditions the conditions in force
     * @param settings the values being edited
     */
    void validate( String categoryKey, ArrayList<ConfigValidationMsg> messages, ArrayList<ConfigConditionAction> conditions, ConfigStructureSettings settings );

    /**
     * @param key the key of the value
     * @param value the new value
     * @param settings the values being edited
     * @return what the page must do after saving
     */
    ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings );
}
