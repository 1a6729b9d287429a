package com.inet.remote.gui.modules.signup.handler;

import com.inet.annotations.JsonData;

/**
 * Information about an authentication type
 */
@JsonData
public class SignupAuthenticationDescriptionWrapper {

    /**
     * Fields are serialized as given and passed through unchecked from the
     * AuthenticationDescription, so any of them may be null.
     */
    private String provider;
    private String logintype;
    private String displayName;
    private String color;

    /**
     * Create instance
     * 
     * @param provider authentication provider name
     * @param logintype the login type
     * @param displayName the display name
     * @param color the color of the icon
     */
    public SignupAuthenticationDescriptionWrapper(String provider, String logintype, String displayName, String color) {
        this.provider = provider;
        this.logintype = logintype;
        this.displayName = displayName;
        this.color = color;
    }
}
