/*
 * Stand-in for the host platform's plug-in store client. There is no plug-in store here: it
 * reports a server error and knows no plug-in.
 */
package com.inet.store.client.internal;

import java.util.function.Supplier;

import com.inet.store.client.shared.PluginMergedDetails;

public class PluginConfigManager {

    /** whether beta versions of the store are used: no */
    public static final Supplier<Boolean> STORE_BETAVERSION = () -> Boolean.FALSE;

    private static final PluginConfigManager INSTANCE = new PluginConfigManager();

    public static PluginConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the error of the store server: there is no store
     */
    public String getServerError() {
        return "No plug-in store is available.";
    }

    /**
     * @param name the plug-in id
     * @param beta whether beta versions count
     * @param version the version, null for any
     * @return null: the store knows no plug-in
     */
    public PluginMergedDetails getPlugin( String name, boolean beta, String version ) {
        return null;
    }
}
