/*
 * Stand-in for the host platform's authentication provider extension point.
 * Here: registered with ServerPluginManager.register(AuthenticationProvider.class, ...); LoginManager asks every
 * provider for its login descriptions and creates the login processors with it.
 */
package com.inet.authentication;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.config.Configuration;

public interface AuthenticationProvider {

    /**
     * @return the unique name of the provider
     */
    @Nonnull
    String name();

    /**
     * @return the order of the provider, the highest comes first
     */
    int getPriority();

    /**
     * @param description a description of this provider
     * @return a new login processor for one login
     */
    @Nonnull
    LoginProcessor create( @Nonnull AuthenticationDescription description );

    /**
     * @param properties the settings of the authentication, or null
     * @return the name shown to users
     */
    @Nonnull
    String getDisplayName( @Nullable Map<String, String> properties );

    /**
     * @param authSettings the settings of the authentication
     * @param isApplication true for a request of an application, false for a browser
     * @param isProxy true for a request through a proxy
     * @return the description of the login, or null if the provider offers none for it
     */
    @Nullable
    AuthenticationDescription getAuthenticationDescription( @Nonnull Map<String, String> authSettings, boolean isApplication, boolean isProxy );

    /**
     * @param settings the settings to apply
     * @param config the configuration to apply them to
     * @param originalInConfig the settings of all authentications as stored before
     * @return the settings to store
     */
    @Nonnull
    Map<String, String> applySettings( @Nonnull Map<String, String> settings, @Nonnull Configuration config,
                                       @Nonnull List<Map<String, String>> originalInConfig );
}
