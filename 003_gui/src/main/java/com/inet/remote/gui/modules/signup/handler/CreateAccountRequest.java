package com.inet.remote.gui.modules.signup.handler;

import com.inet.annotations.JsonData;

/**
 * Request to set up the new user account
 */
@JsonData
public class CreateAccountRequest {
    private String name;
    private String password;
    private String repeat;
    private boolean createAccount;
    /**
     * Defaults to empty so getUserId never yields null when the client omits the field.
     */
    private String userId = "";

    private CreateAccountRequest() {
        //serializer
    }

    /**
     * @return the new user account name
     */
    public String getLoginname() {
        return name;
    }

    /**
     * @return the new user account password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the repeated new user account password
     */
    public String getRepeat() {
        return repeat;
    }

    /**
     * @return true when a new account should be created
     */
    public boolean isCreateAccount() {
        return createAccount;
    }

    /**
     * @return the GUID as string of the account to alter, empty when a new account should be created
     */
    public String getUserId() {
        // When createAccount is set any client supplied userId is ignored, so callers see an empty
        // string and never alter an existing account.
        return createAccount ? "" : userId;
    }
}
