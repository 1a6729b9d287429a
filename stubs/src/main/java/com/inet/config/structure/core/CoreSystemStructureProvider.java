/*
 * Stand-in for the host platform's CoreSystemStructureProvider, the provider of the core settings.
 * Here: only the resolution of the support email address.
 */
package com.inet.config.structure.core;

import javax.annotation.Nullable;

import com.inet.config.ConfigKeyParser;

public class CoreSystemStructureProvider {

    /**
     * @param value the configured address
     * @param keyParser the licence; it has no address of its own here
     * @return the configured address, empty if none is set
     */
    public static String getSupportEmail( @Nullable String value, ConfigKeyParser keyParser ) {
        return value == null ? "" : value.trim();
    }
}
