/*
 * Adds a data protection category under the security category group, with a cookie banner property
 * group holding three settings: the active flag, the message and the link. Conditions enable the
 * message and link only while the active flag equals the string "true". Validation checks the link
 * as an HTTP URL. Saving any of the three cookie banner keys stores the value and returns RELOAD.
 * Every other key goes to the inherited save.
 */
package com.inet.remote.gui.structure;

import com.inet.config.ConfigKey;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.config.structure.provider.ConfigValidator;
import com.inet.remote.gui.RemoteGuiServerPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DataProtectionStructureProvider extends AbstractStructureProvider {

    @Override
    public void addGroupsTo( Set<ConfigGroup> groups, boolean showAll, ConfigStructureSettings parameters )
    {
    }

    @Override
    public void addCategoriesTo( Set<ConfigCategory> groups, String groupKey, boolean showAll,
                                 ConfigStructureSettings parameters )
    {
        // The data protection category is placed only under the security category group; other
        // group keys add nothing.
        switch( groupKey )
        {
            case "categorygroup.security":
                groups.add( new ConfigCategory( 210,
                                                "category.dataprotection",
                                                translate( parameters, "category.dataprotection" ),
                                                "security-dataprotection" ) );
                break;
            default:
        }
    }

    @Override
    public URL getCategoryIcon( String categoryKey )
    {
        switch( categoryKey )
        {
            case "category.dataprotection":
                // The icon name is resolved relative to the class's package, so the image must sit
                // beside the class in its resources; other category keys get null.
                return getClass().getResource( "dataprotection_48.png" );
            default:
                return null;
        }
    }

    @Override
    public void addPropertyGroupsTo( Set<ConfigPropertyGroup> propertyGroups, String categoryKey, boolean showAll,
                                     ConfigStructureSettings parameters )
    {
        // The cookie banner property group exists only inside the data protection category.
        if( "category.dataprotection".equals( categoryKey ) )
        {
            propertyGroups.add( new ConfigPropertyGroup( 100, "cookiebanner.group",
                                                         translate( parameters, "cookiebanner.group" ) ) );
        }
    }

    @Override
    public void addPropertiesTo( Set<ConfigProperty> properties, String groupKey, boolean showAll,
                                 ConfigStructureSettings parameters )
    {
        if( "cookiebanner.group".equals( groupKey ) )
        {
            addTo( properties, ConfigKey.COOKIEBANNER_ACTIVE, parameters );

            // The localized default banner text is given as the default value. It also serves as
            // the shown value when the stored original value is empty, so an unset message
            // displays the default text instead of a blank field.
            addTo( properties, ConfigKey.COOKIEBANNER_MESSAGE, parameters,
                   RemoteGuiServerPlugin.WEBLIB_MESSAGES.getMsg( "cookiebanner.defaultmessage" ),
                   parameters.getOriginalValue(ConfigKey.COOKIEBANNER_MESSAGE).isEmpty() ? RemoteGuiServerPlugin.WEBLIB_MESSAGES.getMsg( "cookiebanner.defaultmessage" ) : parameters.getOriginalValue(ConfigKey.COOKIEBANNER_MESSAGE));
            addTo( properties, ConfigKey.COOKIEBANNER_LINK, parameters );
        }
    }

    @Override
    public void validate( String categoryKey,
                          ArrayList<ConfigValidationMsg> messages,
                          ArrayList<ConfigConditionAction> conditions,
                          ConfigStructureSettings parameters )
    {
        ConfigValidator validator = new ConfigValidator( messages, parameters );

        // The link check runs both when no category key is given and when the data protection
        // category itself is validated.
        if( categoryKey == null || categoryKey.equals( "category.dataprotection" ) )
        {
            // Whether the URL is checked depends on isValidatable for the link key, evaluated with
            // the current list of conditions.
            if( parameters.isValidatable( ConfigKey.COOKIEBANNER_LINK, conditions ) )
            {
                validator.validateHttpURL( ConfigKey.COOKIEBANNER_LINK );
            }
        }
    }

    @Override
    public void addConditionsTo( List<ConfigConditionAction> actions, String categoryKey, boolean advancedMode,
                                 ConfigStructureSettings parameters )
    {
        // Both actions use the same condition, the active flag equal to Boolean.TRUE.toString(),
        // i.e. "true", so the message and link fields are enabled together.
        if( categoryKey.equals( "category.dataprotection" ) )
        {
            ConditionGenerator generator = new ConditionGenerator();
            actions.add( generator.enableActionFor( generator.createCondition().property( ConfigKey.COOKIEBANNER_ACTIVE )
                                                             .equals().value( Boolean.TRUE.toString() ),
                                                    ConfigKey.COOKIEBANNER_MESSAGE ) );
            actions.add( generator.enableActionFor( generator.createCondition().property( ConfigKey.COOKIEBANNER_ACTIVE )
                                                             .equals().value( Boolean.TRUE.toString() ),
                                                    ConfigKey.COOKIEBANNER_LINK ) );
        }
    }

    @Override
    public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings parameters )
    {

        // Example: saving "cookiebanner.link" stores the value through the settings and returns
        // RELOAD; any other key, such as one from another provider, goes to super.save.
        switch( key )
        {
        case "cookiebanner.active":
        case "cookiebanner.message":
        case "cookiebanner.link":
            parameters.save( key, value );
            return ConfigStructure.SaveState.RELOAD;
        default:
            return super.save( key, value, parameters );
        }
    }

}
