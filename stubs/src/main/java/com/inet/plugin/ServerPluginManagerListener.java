/*
 * Stand-in for the host platform's listener on the plug-in life cycle. The host has no veto, so
 * vetoFinished would only get null (no veto); the host's start does not call it.
 */
package com.inet.plugin;

import com.inet.plugin.veto.VetoType;

public interface ServerPluginManagerListener {

    default void vetoFinished( VetoType vetoType ) {
    }
}
