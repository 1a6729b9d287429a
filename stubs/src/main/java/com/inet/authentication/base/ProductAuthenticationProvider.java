/*
 * Stand-in for the host platform's own login with user name and password ("product").
 * Here: always offered by LoginManager; checks the password against the hashes of the "product" logins in the
 * UserManager. Its settings are read from the configuration (data/config/configuration.properties) under
 * "login.product.": userCanRegister (default false), userCanChangePassword (default true),
 * minimumPasswordLength and minimumPasswordStrength (unset by default).
 */
package com.inet.authentication.base;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.LoginProcessor;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationManager;
import com.inet.lib.util.PasswordHashing;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

public class ProductAuthenticationProvider extends BasicAuthenticationProvider {

    /** The name of the login and of its logins' source. */
    public static final String NAME = "product";

    /** The settings of the login, read from the configuration with the prefix "login.product.". */
    private static final String[] SETTINGS = { "userCanRegister", "userCanChangePassword", "minimumPasswordLength", "minimumPasswordStrength" };

    @Override
    public @Nonnull String name() {
        return NAME;
    }

    @Override
    public @Nonnull LoginProcessor create( @Nonnull AuthenticationDescription description ) {
        return new ProductLoginProcessor( description );
    }

    @Override
    public @Nonnull String getDisplayName( @Nullable Map<String, String> properties ) {
        return "User name and password";
    }

    @Override
    public @Nullable AuthenticationDescription getAuthenticationDescription( @Nonnull Map<String, String> authSettings, boolean isApplication, boolean isProxy ) {
        Configuration config = ConfigurationManager.getInstance().getCurrent();
        Map<String, String> settings = new HashMap<>( authSettings );
        settings.put( "userCanRegister", "false" );
        for( String setting : SETTINGS ) {
            String value = config.get( "login." + NAME + "." + setting );
            if( value != null ) {
                settings.put( setting, value.trim() );
            }
        }
        return new AuthenticationDescription( this, settings, NAME, AuthenticationDescription.BasicSupport.Also );
    }

    /**
     * Checks user name and password against the "product" logins.
     */
    static class ProductLoginProcessor extends BasicLoginProcessor {

        private String loginID;

        ProductLoginProcessor( AuthenticationDescription description ) {
            super( description );
        }

        @Override
        protected boolean transferClientLoginData( @Nonnull String username, @Nonnull String password,
                                                   @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response ) {
            loginID = null;
            UserAccount account = UserManager.getInstance().findActiveUserAccount( NAME, username );
            if( account != null ) {
                for( LoginSettings login : account.getLoginSettingsFor( NAME ) ) {
                    if( login.getLoginID().equalsIgnoreCase( username ) && PasswordHashing.verify( password.toCharArray(), login.getPassword() ) ) {
                        loginID = login.getLoginID();
                    }
                }
            }
            if( loginID == null ) {
                LOGGER.info( "Login failed for user: " + username );
            }
            return true;
        }

        @Override
        public @Nonnull String getLoginSource() {
            return NAME;
        }

        @Override
        public String getLoginID() {
            return loginID;
        }

        @Override
        public boolean supportsRoles() {
            return false;
        }

        @Override
        public boolean isWebUserInRole( String role ) {
            return false;
        }
    }
}
