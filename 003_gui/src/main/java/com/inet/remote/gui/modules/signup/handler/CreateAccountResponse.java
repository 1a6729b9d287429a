/*
 * Carries the LoginDescription produced by the sign-up services back to the client as JSON; the
 * private no-argument constructor is there for the serializer.
 */
package com.inet.remote.gui.modules.signup.handler;

import com.inet.annotations.JsonData;
import com.inet.usersandgroups.api.ui.fields.user.LoginDescription;

/**
 * CreateAccount service response
 */
@JsonData
public class CreateAccountResponse {

    /**
     * Only the public constructor sets this; an instance built by the serializer constructor
     * leaves it null.
     */
    private LoginDescription loginDescription;

    private CreateAccountResponse() {
        // serializer
    }

    /**
     * @param loginDescription the login description
     */
    public CreateAccountResponse(LoginDescription loginDescription) {
        this.loginDescription = loginDescription;
    }

}
