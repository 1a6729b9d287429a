/*
 * Stand-in for the host platform's CoreSystemStructureProvider, the provider of the core settings.
 * Here: the resolution of the support email address, and the host's groups, categories and property
 * groups which the program's providers fill: "categorygroup.components" with "category.emoji",
 * "categorygroup.general" with "category.companyinfo" and "categorygroup.security" with
 * "master.action". The host's own fields are not part of this project. The host's start registers it.
 */
package com.inet.config.structure.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import javax.annotation.Nullable;

import com.inet.config.ConfigKeyParser;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;

public class CoreSystemStructureProvider extends AbstractStructureProvider {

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
        groups.add( new ConfigGroup( 100, "categorygroup.components", "Components" ) );
        groups.add( new ConfigGroup( 200, "categorygroup.general", "General" ) );
        groups.add( new ConfigGroup( 300, "categorygroup.security", "Security" ) );
    }

    @Override
    public void addCategoriesTo( Set<ConfigCategory> categories, String groupKey, boolean advancedMode, ConfigStructureSettings settings ) {
        if( "categorygroup.components".equals( groupKey ) ) {
            categories.add( new ConfigCategory( 100, "category.emoji", "Emoji", "system-emoji" ) );
        } else if( "categorygroup.general".equals( groupKey ) ) {
            categories.add( new ConfigCategory( 100, "category.companyinfo", "Company information", null ) );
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
    public void validate( String categoryKey, ArrayList<ConfigValidationMsg> messages, ArrayList<ConfigConditionAction> conditions, ConfigStructureSettings settings ) {
    }
}
