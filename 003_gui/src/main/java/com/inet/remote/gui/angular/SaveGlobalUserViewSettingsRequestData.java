package com.inet.remote.gui.angular;

import com.inet.annotations.JsonData;

/**
 * request model for Save Global User View Settings in Remote Angular GUI
 *
 */
@JsonData
public class SaveGlobalUserViewSettingsRequestData {

    /**
     * Filled by JSON deserialization; there is no setter.
     */
    private String globalUserViewSettings;

    /**
     * @return the request value as a string
     */
    public String getGlobalUserViewSettings() {
        return globalUserViewSettings;
    }
}
