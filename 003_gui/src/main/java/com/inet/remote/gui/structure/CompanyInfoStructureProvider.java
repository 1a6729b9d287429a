/*
 * Adds one select property, the choice of PWA prompt filter, to the "propertygroup.companyinfo"
 * property group. Every other provider hook is left empty, so no groups, categories, property
 * groups, icons or validation come from here. The options start with a localized default entry. It
 * is followed by each PWAPromptFilter extension found through the plugin manager, ordered by
 * display name with the none filter last. Nothing is added when isDesigner() returns true.
 */
package com.inet.remote.gui.structure;

import com.inet.config.ConfigKey;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.plugin.ServerPluginManager;
import com.inet.remote.gui.angular.AngularApplicationServlet;
import com.inet.remote.gui.angular.PWAPromptFilter;
import com.inet.remote.gui.angular.NonePWAPromptFilter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class adds the PWA prompt filter selection to the company info entries in the configuration panel.
 */
public class CompanyInfoStructureProvider extends AbstractStructureProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean advancedMode,
                             @Nonnull ConfigStructureSettings parameters )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> groups, @Nonnull String groupKey, boolean advancedMode,
                                 @Nonnull ConfigStructureSettings parameters )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        // This provider defines no category of its own, so it has no icon to offer for any key.
        return null;
    }

    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String categoryKey,
                                     boolean advanced, @Nonnull ConfigStructureSettings parameters )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> properties, @Nonnull String groupKey,
                                 boolean advancedMode, @Nonnull ConfigStructureSettings parameters )
    {
        // Only the company-info property group gets a property; any other group key falls to the
        // empty default and leaves the set unchanged.
        switch( groupKey )
        {
            case "propertygroup.companyinfo":
                if( !isDesigner() )
                {
                    List<LocalizedKey> options = new ArrayList<>();
                    // The default option is added before the filters are sorted, so it always
                    // stays at the top of the list regardless of the sort order.
                    options.add( new LocalizedKey( "", AngularApplicationServlet.I18N.getMsg( "pwapromptfilter.default" ) ) );
                    // The filter list comes from the plugin manager's registry of PWAPromptFilter
                    // extensions and is then sorted by the comparator below.
                    List<PWAPromptFilter> filters = ServerPluginManager.getInstance().get( PWAPromptFilter.class );
                    // sort by display name, the "none" filter always last
                    filters.sort( ( PWAPromptFilter o1, PWAPromptFilter o2 ) -> {
                        // Example: comparing the none filter with a filter named "Always" returns
                        // 1, so the none filter is placed after it.
                        if( o1 instanceof NonePWAPromptFilter )
                        {
                            return 1;
                        }
                        if( o2 instanceof NonePWAPromptFilter )
                        {
                            return -1;
                        }
                        // Ordinary filters compare case-insensitively by display name, so "beta"
                        // sorts before "Gamma".
                        return o1.getDisplayName().compareToIgnoreCase( o2.getDisplayName() );
                    } );
                    for( PWAPromptFilter filter : filters )
                    {
                        // The stored option value is the extension name, while the user sees the
                        // display name.
                        options.add( new LocalizedKey( filter.getExtensionName(), filter.getDisplayName() ) );
                    }
                    // The select is bound to ConfigKey.PWA_PROMPT_FILTER with the default entry
                    // first and the sorted filters after it.
                    addSelectTo( properties, ConfigKey.PWA_PROMPT_FILTER, parameters, options );
                }
                break;
            default:
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate( @Nullable String categoryKey, @Nonnull ArrayList<ConfigValidationMsg> messages,
                          @Nonnull ArrayList<ConfigConditionAction> conditions, @Nonnull ConfigStructureSettings parameters )
    {
    }
}
