/*
 * Stand-in for the host platform's base class of authentication providers.
 * Here: the defaults of a provider: priority 0 and settings that are stored as given.
 */
package com.inet.authentication.base;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import com.inet.authentication.AuthenticationProvider;
import com.inet.config.Configuration;

public abstract class BasicAuthenticationProvider implements AuthenticationProvider {

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public @Nonnull Map<String, String> applySettings( @Nonnull Map<String, String> settings, @Nonnull Configuration config,
                                                       @Nonnull List<Map<String, String>> originalInConfig ) {
        return settings;
    }
}
