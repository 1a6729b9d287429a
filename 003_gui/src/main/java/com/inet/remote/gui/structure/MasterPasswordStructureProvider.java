/*
 * Contributes to the configuration structure only the fields for setting a master password. All
 * add-methods except addPropertiesTo add nothing, and getCategoryIcon returns null. For the
 * "master.action" key, addPropertiesTo adds a status label that says whether a password is already
 * stored, plus a password field and a confirm field that start empty. validate checks the same
 * key. If both fields are empty, an existing password is kept. Otherwise the password needs at
 * least 8 characters and must match the confirmation, and in recovery mode a confirmation message
 * names where remotelogin.xml lives.
 */
package com.inet.remote.gui.structure;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.remote.gui.masterpassword.LoginData;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link com.inet.config.structure.provider.ConfigStructureProvider} showing a page to enter the master
 * password.
 */
public class MasterPasswordStructureProvider extends AbstractStructureProvider {
    /**
     * Adds no groups; the master password fields are attached only through addPropertiesTo.
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> set, boolean b,
                             @Nonnull ConfigStructureSettings configStructureSettings ) {

    }

    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> set, @Nonnull String s, boolean b,
                                 @Nonnull ConfigStructureSettings configStructureSettings ) {

    }

    @Override
    public URL getCategoryIcon( @Nonnull String s ) {
        // No icon is supplied for any category key.
        return null;
    }

    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> set, @Nonnull String s, boolean b,
                                     @Nonnull ConfigStructureSettings configStructureSettings ) {

    }

    @Override
    public void addConditionsTo( @Nonnull List<ConfigConditionAction> list, @Nonnull String s, boolean b,
                                 @Nonnull ConfigStructureSettings configStructureSettings ) {

    }

    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> list, @Nonnull String s, boolean recScan,
                                 @Nonnull ConfigStructureSettings settings ) {
        // Any key other than "master.action" leaves the set unchanged.
        switch (s) {
            case "master.action":
                // Picks the passIsSet or passIsNotSet text from the login data stored in the
                // current configuration, translated for the settings' locale.
                String status = translate( settings, LoginData.getLoginData( settings.getConfiguration() ).isPasswordSet() ? "passIsSet" : "passIsNotSet");
                addTo(list, "master.status", "KeyLabel", status, settings);
                // Both password fields start with empty values, so no existing value is prefilled.
                addTo( list, "master.password", "Password", "", settings );
                addTo( list, "master.confirm", "Password", "", settings );
                break;
        }
    }

    @Override
    public void validate( @Nullable String s, @Nonnull ArrayList<ConfigValidationMsg> arrayList, ArrayList<ConfigConditionAction> arrayList1,
                          @Nonnull ConfigStructureSettings settings ) {
        // Other keys produce no messages.
        if ("master.action".equals( s )) {
            // Missing values are treated as empty, so the length and equality checks below never
            // see null.
            String password1 = settings.getValue( "master.password" );
            if (password1 == null) {
                password1 = "";
            }
            String password2 = settings.getValue( "master.confirm" );
            if (password2 == null) {
                password2 = "";
            }

            // Empty fields are accepted only when a password is already stored; with no stored
            // password, empty input falls through and fails the length check.
            if ( password1.isEmpty() && password2.isEmpty() && LoginData.getLoginData( settings.getConfiguration() ).isPasswordSet()) {
                // do not change password
                return;
            }
            // Example: a 7-character password gets the toShort message on the password field, and
            // validation stops there, so no mismatch message is added.
            if (password1.length() < 8) {
                arrayList.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, translate( settings, "toShort" ), "master.password" ) );
                return;
            }
            // A mismatch is reported on the confirm field but does not return, so the
            // recovery-mode message can still follow it.
            if (!password1.equals( password2 )) {
                arrayList.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid, translate( settings, "notSame" ), "master.confirm" ) );
            }

            if (ConfigurationManager.isRecoveryMode()) {
                // A relative File resolves against the working directory, so the message shows the
                // full path where remotelogin.xml is expected.
                String resetMessage = translate( settings, "copyremoteloginxml", new File("remotelogin.xml").getAbsolutePath() );
                arrayList.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Confirmation, resetMessage, "master.confirm" ) );
            }
        }
    }
}
