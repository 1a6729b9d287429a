/*
 * Stand-in for the host platform's listener on the plug-in life cycle. The host has no veto: its
 * start calls vetoFinished with null (no veto) once every plug-in is initialized.
 */
package com.inet.plugin;

import com.inet.plugin.veto.VetoType;

public interface ServerPluginManagerListener {

    default void vetoFinished( VetoType vetoType ) {
    }
}
