package com.inet.remote.gui.modules.signup.handler;

import com.inet.annotations.JsonData;

/**
* Response of GetSignupPasswordSettings service
*/
@JsonData
public class GetSignupPasswordSettingsResponse {

    /**
     * Sent as a string so the client receives the strength level as configured, "weak" when unset.
     */
    private String minimumSetting;
    /**
     * Length in characters, checked with String.length against the password, 8 when unset.
     */
    private int minimumPasswordLength;

    /**
     * Create instance
     *
     * @param minimumSetting the minimum password strength
     * @param minimumPasswordLength the password length
     */
    public GetSignupPasswordSettingsResponse(String minimumSetting, int minimumPasswordLength) {
        this.minimumSetting = minimumSetting;
        this.minimumPasswordLength = minimumPasswordLength;
    }


}
