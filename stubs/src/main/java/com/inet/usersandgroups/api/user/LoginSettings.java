/*
 * Stand-in for the host platform's login of a user account.
 * Here: one login: the authentication (login source), the login name, the password hash (or null) and a display name.
 */
package com.inet.usersandgroups.api.user;

import java.util.Objects;

public class LoginSettings {

    private final String loginSource;

    private final String loginID;

    private final String password;

    private final String displayName;

    /**
     * @param loginSource the name of the authentication, e.g. "product"
     * @param loginID the login name
     * @param password the password hash, or null
     */
    public LoginSettings( String loginSource, String loginID, String password ) {
        this( loginSource, loginID, password, null );
    }

    /**
     * @param loginSource the name of the authentication, e.g. "product"
     * @param loginID the login name
     * @param password the password hash, or null
     * @param displayName the display name of the login, or null
     */
    public LoginSettings( String loginSource, String loginID, String password, String displayName ) {
        this.loginSource = loginSource;
        this.loginID = loginID;
        this.password = password;
        this.displayName = displayName;
    }

    public String getLoginSource() {
        return loginSource;
    }

    public String getLoginID() {
        return loginID;
    }

    /**
     * @return the password hash, or null
     */
    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof LoginSettings) ) {
            return false;
        }
        LoginSettings other = (LoginSettings)obj;
        return Objects.equals( loginSource, other.loginSource ) && Objects.equals( loginID, other.loginID )
            && Objects.equals( password, other.password ) && Objects.equals( displayName, other.displayName );
    }

    @Override
    public int hashCode() {
        return Objects.hash( loginSource, loginID );
    }
}
