/*
 * Exposes the master password as an authentication provider named "master", whose logins are
 * handled by WebUserInfo. It offers an authentication description only while LoginData reports a
 * password as set. applySettings stores a new master password into the given configuration through
 * LoginData.
 */
package com.inet.remote.gui.masterpassword;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.BasicAuthenticationProvider;
import com.inet.config.Configuration;
import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link AuthenticationProvider} which provides {@link LoginProcessor} for
 * the master password.
 *
 */
public class MasterPasswordProvider extends BasicAuthenticationProvider implements AuthenticationProvider {

    /**
     * @return "master"
     */
    @Override
    public @Nonnull String name() {
        return "master";
    }

    @Override
    public int getPriority() {
        // Returns the largest int value, so no other provider can report a higher priority.
        return Integer.MAX_VALUE;
    }

    @Override
    public @Nonnull LoginProcessor create( AuthenticationDescription description ) {
        return new WebUserInfo( description );
    }

    @Override
    public @Nonnull String getDisplayName( @Nullable HashMap<String, String> map ) {
        return "Master Password";
    }

    @Override
    public @Nullable AuthenticationDescription getAuthenticationDescription( HashMap<String, String> map, boolean isApplication, boolean isProxy ) {
        // The shared map is tagged with a colour and wrapped into a description that also allows
        // basic support. Without a stored password, the provider returns null.
        if( LoginData.getLoginData().isPasswordSet() ) {
            map.put( "color", "#484848" );
            return new AuthenticationDescription( this, map, name(), AuthenticationDescription.BasicSupport.Also );
        }
        return null;
    }

    @Override
    public @Nonnull Map<String, String> applySettings( final Map<String, String> map, Configuration configuration ) {
        String masterPassword = map.get( "master.password" );
        // An absent or empty "master.password" leaves the stored password untouched, so this
        // method cannot clear it.
        if( !StringFunctions.isEmpty( masterPassword ) ) {
            LoginData loginData = LoginData.getLoginData( configuration );
            Exception exception = loginData.setPassword( masterPassword );
            if( exception != null ) {
                // Any exception returned by setPassword, for example a failed backup rename, is
                // surfaced as a user-friendly client message.
                throw new ClientMessageException( StringFunctions.getUserFriendlyErrorMessage( exception ) );
            }
        }

        // Always returns a new empty map, whether or not a password was set.
        return new HashMap<>();
    }

}
