/*
 * Adds the master password entries to the "master.action" property group and validates them. The
 * entries are a status label showing whether a master password is already set, password and
 * confirmation fields with empty defaults, and a label whose text includes the master login URL. A
 * hidden boolean defaulting to false is added as well. Validation for the same key accepts two
 * empty fields when a password is already set. Otherwise it requires at least eight characters and
 * a matching confirmation, and in recovery mode it adds a confirmation message with the absolute
 * path of remotelogin.xml. All other provider hooks are empty.
 */
package com.inet.remote.gui.structure;

import com.inet.authentication.MasterLoginData;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.http.servlet.SessionStore;
import com.inet.shared.servlet.ServletUtils;

import javax.servlet.http.HttpServletRequest;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class adds all entries about the master password to the configuration panel.
 */
public class MasterLoginStructureProvider extends AbstractStructureProvider {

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
        // This provider defines no category of its own, so no icon is returned for any key.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String categoryKey,
            boolean advancedMode, @Nonnull ConfigStructureSettings parameters )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConditionsTo( @Nonnull List<ConfigConditionAction> actions, @Nonnull String categoryKey,
            boolean advancedMode, @Nonnull ConfigStructureSettings parameters )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> properties, @Nonnull String groupKey,
                                 boolean advancedMode, @Nonnull ConfigStructureSettings parameters )
    {
        // Only the "master.action" group receives the master password entries; other group keys
        // leave the set unchanged.
        switch( groupKey )
        {
            //-------------------------------------------------------------------------------------------------------------------------------------------------
            case "master.action" :
                //-------------------------------------------------------------------------------------------------------------------------------------------------
                MasterLoginData data = MasterLoginData.getLoginData( parameters.getConfiguration() );
                // The status text is the translation of "passIsSet" or "passIsNotSet", chosen by
                // whether the loaded login data reports a password as set.
                addTo( properties, "master.status", "KeyLabel",
                        translate( parameters, data.isPasswordSet() ? "passIsSet" : "passIsNotSet" ), parameters );
                // Both password fields start with an empty default, so a password that is already
                // stored is not shown in them.
                addTo( properties, "master.password", "Password", "", parameters );
                addTo( properties, "master.confirm", "Password", "", parameters );

                // add hidden option
                HttpServletRequest req = SessionStore.getHttpServletRequest();
                // Without a current servlet request, the relative path "/login/master" is used as
                // given instead of a full redirect URL built from the request.
                String url = req != null ? ServletUtils.createRedirectURL( req, "/login/master", null ) : "/login/master";
                // The order value is 100 times the number of properties already in the set; with
                // three entries added above it becomes 300. The URL is passed as the argument of
                // the translated label text.
                properties.add( new ConfigProperty( 100 * properties.size(), "master.hidden.label", "Label", null, translate( parameters, "master.hidden.label", new Object[]{ url} ), null, "" ) );
                // The hidden option is a boolean whose default value is "false".
                addTo( properties, "master.hidden", "Boolean", "false", parameters );
                break;
            default:
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate( @Nullable String categoryKey, @Nonnull ArrayList<ConfigValidationMsg> messages,
                          ArrayList<ConfigConditionAction> conditions, @Nonnull ConfigStructureSettings parameters )
    {
        if( "master.action".equals( categoryKey ) )
        {
            // check if both passwords match and they are not empty
            String password = parameters.getValue( "master.password" );
            // Null values are turned into empty strings so the emptiness, length and equality
            // checks below cannot fail on null.
            if( password == null )
            {
                password = "";
            }
            String confirm = parameters.getValue( "master.confirm" );
            if( confirm == null )
            {
                confirm = "";
            }
            // Leaving both fields empty keeps the existing password, so validation ends without a
            // message as long as one is already set.
            if( password.isEmpty() && confirm.isEmpty() && MasterLoginData.getLoginData().isPasswordSet() )
            {
                // empty but set is okay
                return;
            }
            // Example: "abc1234" has seven characters, so a toShort message is attached to the
            // password field and the confirmation is not compared. Two empty fields with no
            // password set also stop here.
            if( password.length() < 8 )
            {
                // does not match the requirements
                messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                       translate( parameters, "toShort" ), "master.password" ) );
                return;
            }
            // A mismatch is reported on the confirmation field, and validation continues, so the
            // recovery-mode message can still be added.
            if( !password.equals( confirm ) )
            {
                messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                       translate( parameters, "notSame" ), "master.confirm" ) );
            }

            // In recovery mode, a Confirmation message is added with the path of remotelogin.xml
            // resolved against the current working directory.
            if( ConfigurationManager.isRecoveryMode() )
            {
                messages.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Confirmation, translate( parameters,

                        "copyremoteloginxml",
                        new File( "remotelogin.xml" ).getAbsolutePath() ),
                        "master.confirm" ) );
            }
        }
    }
}
