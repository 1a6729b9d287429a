package com.inet.remote.gui.modules.signup.handler;

import com.inet.annotations.JsonData;

import java.util.List;

/**
 * Response of login_getsignupauthenticationdescriptions service
 */
@JsonData
public class SignupAuthenticationDescriptionResponse {

    /**
     * Order follows the browser authentication descriptions as delivered by LoginManager, with
     * filtered entries left out.
     */
    private List<SignupAuthenticationDescriptionWrapper> authentications;

    /**
     * Create instance
     *
     * @param authentications additional authenticators
     */
    public SignupAuthenticationDescriptionResponse(List<SignupAuthenticationDescriptionWrapper> authentications) {
        this.authentications = authentications;
    }
}
