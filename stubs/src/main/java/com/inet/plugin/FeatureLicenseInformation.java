/*
 * Stand-in for the host platform's description of a licensed feature. There is no licence, so a
 * feature is never licensed; the object only names the feature for the invalid-licence page.
 */
package com.inet.plugin;

public class FeatureLicenseInformation {

    private final String feature;

    private final String displayName;

    public FeatureLicenseInformation( String feature, String displayName ) {
        this.feature = feature;
        this.displayName = displayName;
    }

    public String getFeature() {
        return feature;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return always false: the host has no licence key
     */
    public boolean isLicensed() {
        return false;
    }
}
