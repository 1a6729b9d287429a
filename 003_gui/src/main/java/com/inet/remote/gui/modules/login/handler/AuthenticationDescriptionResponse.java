package com.inet.remote.gui.modules.login.handler;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Response for authentication descriptions.
 */
@JsonData
public class AuthenticationDescriptionResponse
{
    /**
     * The possible authentications.
     */
    private List<AuthenticationDescriptionWrapper> authentications;
    
    /**
     * True, if the user can reset his password.
     */
    private boolean canResetPassword;

    /**
     * Create a new response.
     * 
     * @param authentications the possible authentications
     * @param canResetPassword true, if the reset password feature is enabled for the browser
     */
    public AuthenticationDescriptionResponse( List<AuthenticationDescriptionWrapper> authentications, boolean canResetPassword )
    {
        // The list is stored as given and serialized as is; a null list or an empty list both
        // reach the client unchanged.
        this.authentications = authentications;
        this.canResetPassword = canResetPassword;
    }
}
