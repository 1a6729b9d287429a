package com.inet.remote.gui.modules.signup.handler;

import com.inet.annotations.JsonData;

/**
 * Request of the signup authentication descriptions service
 */
@JsonData
public class SignupAuthenticationDescriptionRequest {

    /**
     * Defaults to true, so a request without the field gets the creation filtering of
     * registration-disabled product logins.
     */
    private boolean createAccount = true;

    /**
     * @return true when a new account should be created
     */
    public boolean isCreateAccount() {
        return createAccount;
    }
}
