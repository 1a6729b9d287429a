/*
 * Stand-in for the host platform's CoreSystemStructureProvider, the provider of the core settings.
 * Here: the resolution of the support email address, and the host's groups, categories and
 * property groups into which the plug-ins' providers add their fields; the host's own fields are
 * not part of this project.
 */
package com.inet.config.structure.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import com.inet.config.ConfigKeyParser;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;

public class CoreSystemStructureProvider implements ConfigStructureProvider {

    /**
     * @param value the configured address
     * @param keyParser the licence; it has no address of its own here
     * @return the configured address, empty if none is set
     */
    public static String getSupportEmail( @Nullable String value, ConfigKeyParser keyParser ) {
        return value == null ? "" : value.trim();
    }

    @Override
    public void addGroupsTo( Set<ConfigGroup> groups, boolean advancedMode, ConfigStructureSettings settings ) {
        groups.add( new ConfigGroup( 100, "categorygroup.security", "Security" ) );
        groups.add( new ConfigGroup( 200, "categorygroup.general", "General" ) );
    }

    @Override
    public void addCategoriesTo( Set<ConfigCategory> categories, String groupKey, boolean advancedMode, ConfigStructureSettings settings ) {
        if( "categorygroup.general".equals( groupKey ) ) {
            categories.add( new ConfigCategory( 100, "category.companyinfo", "Company information", null ) );
            categories.add( new ConfigCategory( 300, "category.emoji", "Emojis", null ) );
        } else if( "categorygroup.security".equals( groupKey ) ) {
            categories.add( new ConfigCategory( 100, "master.action", "Master password", null ) );
        }
    }

    @Override
    public URL getCategoryIcon( String categoryKey ) {
        return null;
    }

    @Override
    public void addPropertyGroupsTo( Set<ConfigPropertyGroup> propertyGroups, String categoryKey, boolean advancedMode, ConfigStructureSettings settings ) {
        if( "category.companyinfo".equals( categoryKey ) ) {
            propertyGroups.add( new ConfigPropertyGroup( 100, "propertygroup.companyinfo" ) );
        } else if( "master.action".equals( categoryKey ) ) {
            propertyGroups.add( new ConfigPropertyGroup( 100, "master.action" ) );
        }
    }

    @Override
    public void addPropertiesTo( Set<ConfigProperty> properties, String propertyGroupKey, boolean advancedMode, ConfigStructureSettings settings ) {
    }

    @Override
    public void addConditionsTo( List<ConfigConditionAction> actions, String categoryKey, boolean advancedMode, ConfigStructureSettings settings ) {
    }

    @Override
    public void validate( String categoryKey, ArrayList<ConfigValidationMsg> messages, ArrayList<ConfigConditionAction> conditions, ConfigStructureSettings settings ) {
    }

    /**
     * @return null: the host's own fields are not part of this project, so none is saved here
     */
    @Override
    public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings ) {
        return null;
    }
}
