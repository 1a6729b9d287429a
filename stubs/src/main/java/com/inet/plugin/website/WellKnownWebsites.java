/*
 * Stand-in for the host platform's list of the maker's websites. The host has no product website,
 * so the store base is empty.
 */
package com.inet.plugin.website;

public class WellKnownWebsites {

    public static final String STORE_BASE_URL = "";
}
