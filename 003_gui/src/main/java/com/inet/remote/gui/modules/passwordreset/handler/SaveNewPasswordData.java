package com.inet.remote.gui.modules.passwordreset.handler;

import com.inet.annotations.JsonData;

/**
 * Data object used for a JSON request.
 */
@JsonData
public class SaveNewPasswordData {

    /**
     * Identifies the pending reset; checked against the service before the password is used.
     */
    private String token;

    private String password;

    /**
     * Must equal password exactly, compared case-sensitively.
     */
    private String repeat;

    /**
     * Private because instances are only created by the JSON deserializer.
     */
    private SaveNewPasswordData() {
    }

    /**
     * Gets the token
     * 
     * @return token
     */
    public String getToken() {
        return token;
    }

    /**
     * Gets the password
     * 
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Gets the repeat password
     * 
     * @return repeat
     */
    public String getRepeat() {
        return repeat;
    }
}
