/*
 * Stand-in for the host platform's description of one offered login.
 * Here: the provider, its settings, the login's name and how it supports HTTP Basic authentication.
 */
package com.inet.authentication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AuthenticationDescription {

    /**
     * How a login supports HTTP Basic authentication.
     */
    public enum BasicSupport {
        /** only interactive (form) login */
        No,
        /** Basic authentication and form login */
        Also,
        /** only Basic authentication */
        Only
    }

    private final AuthenticationProvider provider;

    private final Map<String, String> settings;

    private final String name;

    private final BasicSupport basicSupport;

    /**
     * @param provider the provider of the login
     * @param settings the settings of the login
     * @param name the name of the login
     * @param basicSupport how the login supports HTTP Basic authentication
     */
    public AuthenticationDescription( AuthenticationProvider provider, Map<String, String> settings, String name, BasicSupport basicSupport ) {
        this.provider = provider;
        this.settings = settings;
        this.name = name;
        this.basicSupport = basicSupport;
    }

    public AuthenticationProvider getProvider() {
        return provider;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public String getName() {
        return name;
    }

    public BasicSupport getBasicSupport() {
        return basicSupport;
    }

    /**
     * @return the setting "displayname", else the provider's display name
     */
    public String getDisplayName() {
        String displayName = settings.get( "displayname" );
        return displayName != null ? displayName : provider.getDisplayName( settings );
    }

    /**
     * @return the setting "color", or null
     */
    public String getColor() {
        return settings.get( "color" );
    }

    /**
     * @return the URL in the setting "icon", or null
     */
    public URL getIconURL() {
        String icon = settings.get( "icon" );
        try {
            return icon == null ? null : new URL( icon );
        } catch( MalformedURLException e ) {
            return null;
        }
    }
}
