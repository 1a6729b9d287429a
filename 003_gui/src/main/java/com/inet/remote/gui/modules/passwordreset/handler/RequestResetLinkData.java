package com.inet.remote.gui.modules.passwordreset.handler;

import com.inet.annotations.JsonData;

/**
 * Data object used for a JSON request.
 */
@JsonData
public class RequestResetLinkData {

    /**
     * Filled from the JSON request body; stays null when the request omits it.
     */
    private String name;

    /**
     * Private because instances are only created by the JSON deserializer.
     */
    private RequestResetLinkData() {
    }

    /**
     * Get the account name to reset the password.
     * 
     * @return the account name
     */
    public String getName() {
        return name;
    }
}
