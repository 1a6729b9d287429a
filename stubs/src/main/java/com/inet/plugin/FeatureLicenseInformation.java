/*
 * Stand-in for the host platform's description of a licensed feature. There is no licence, so no
 * plug-in registers one and the invalid-licence page finds none.
 */
package com.inet.plugin;

public abstract class FeatureLicenseInformation {

    public abstract String getFeature();

    public abstract String getDisplayName();
}
