package com.inet.remote.gui.modules.login.handler;

import com.inet.annotations.JsonData;

/**
 * Data transmitted by client.
 */
@JsonData
public class LoginRequestData
{
    
    /**
     * Filled only by JSON deserialization; holds the credential part that is later prefixed with
     * "Basic ".
     */
    private String loginAuthToken;

    /**
     * Private so instances come only from the JSON mapping.
     */
    private LoginRequestData()
    {
        // only json
    }
    
    /**
     * @return the loginAuthToken
     */
    public String getLoginAuthToken()
    {
        return loginAuthToken;
    }

}
