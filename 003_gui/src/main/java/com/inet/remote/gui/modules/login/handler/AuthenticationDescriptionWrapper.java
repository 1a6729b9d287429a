package com.inet.remote.gui.modules.login.handler;

import com.inet.annotations.JsonData;

/**
 * The data send to the angular side of a {@link AuthenticationDescription}.
 */
@JsonData
public class AuthenticationDescriptionWrapper
{
    /**
     * @see AuthenticationDescription#getProvider()
     */
    private String provider;

    /**
     * @see AuthenticationDescription#getName()
     */
    private String logintype;

    /**
     * @see AuthenticationDescription#getDisplayName()
     */
    private String displayName;

    /**
     * @see AuthenticationDescription#getColor()
     */
    private String color;

    /**
     * @see AuthenticationDescription.BasicSupport
     */
    private boolean basicSupport;

    /**
     * @see AuthenticationDescription.BasicSupport
     */
    private boolean nonBasicSupport;

    /**
     * Create a new AuthenticationDescriptionWrapper.
     * 
     * @param provider the provider name of the {@link AuthenticationDescription}
     * @param logintype the name of the {@link AuthenticationDescription}
     * @param displayName the display name of the {@link AuthenticationDescription}
     * @param color the color of the {@link AuthenticationDescription}
     * @param basicSupport basic authentication is supported, see {@link AuthenticationDescription#getBasicSupport()}
     * @param nonBasicSupport login without basic authentication is supported, see {@link AuthenticationDescription#getBasicSupport()}
     */
    public AuthenticationDescriptionWrapper( String provider, String logintype, String displayName, String color,
                                      boolean basicSupport, boolean nonBasicSupport )
    {
        // Values are copied straight from the description; no null checks are made here, so a null
        // display name or color is passed on to the client.
        this.provider = provider;
        this.logintype = logintype;
        this.displayName = displayName;
        this.color = color;
        // Both flags are true when the description reports BasicSupport.Also, so the client must
        // not treat them as mutually exclusive.
        this.basicSupport = basicSupport;
        this.nonBasicSupport = nonBasicSupport;
    }

}
