/*
 * Stand-in for the host platform's description of a loaded plug-in, built from its PluginInfo.
 */
package com.inet.plugin;

import com.inet.shared.utils.Version;

public class ServerPluginDescription {

    private final Version version;

    public ServerPluginDescription( Version version ) {
        this.version = version;
    }

    /**
     * @return the version of the plug-in, null if it declares none
     */
    public Version getVersion() {
        return version;
    }
}
