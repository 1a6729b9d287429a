package com.inet.remote.gui.takeout;

import com.inet.annotations.JsonData;

/**
 * GDPR Takeout request
 *
 */
@JsonData
public class TakeoutDataRequestData {

    /**
     * User account GUID.
     */
    private String userid;

    /**
     * Default constructor for De-Serialization.
     */
    private TakeoutDataRequestData() {}

    /**
     * Gets userid.
     *
     * @return the userid
     */
    public String getUserid()
    {
        // Null when the request carried no userid.
        return userid;
    }

}
