/*
 * Stand-in for the host platform's login description.
 * Here: the data of one login of a user as it is sent to the client.
 */
package com.inet.usersandgroups.api.ui.fields.user;

public class LoginDescription {

    private String uid;

    private String providerID;

    private String loginSource;

    private String loginSourceDisplayName;

    private String color;

    private String loginID;

    private String displayName;

    private boolean newLogin;

    /**
     * @param providerID the name of the authentication provider
     * @param loginSource the name of the authentication
     * @param loginSourceDisplayName the display name of the authentication
     * @param color the color of the authentication
     * @param loginID the login id
     * @param displayName the display name of the login
     * @param newLogin whether the login has just been added and is not yet saved
     */
    public LoginDescription( String providerID, String loginSource, String loginSourceDisplayName, String color,
                             String loginID, String displayName, boolean newLogin ) {
        this.providerID = providerID;
        this.loginSource = loginSource;
        this.loginSourceDisplayName = loginSourceDisplayName;
        this.color = color;
        this.loginID = loginID;
        this.displayName = displayName;
        this.newLogin = newLogin;
    }

    /**
     * @param uid the id under which the login is kept until it is saved
     */
    public void setUid( String uid ) {
        this.uid = uid;
    }
}
