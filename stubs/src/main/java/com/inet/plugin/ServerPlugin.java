/*
 * Stand-in for the host platform's plug-in interface. The host's start calls registerExtension,
 * then init, for every plug-in in dependency order. It never resets or restarts a plug-in, so
 * those two do nothing unless a plug-in says otherwise.
 */
package com.inet.plugin;

public interface ServerPlugin {

    void registerExtension( ServerPluginManager spm );

    void init( ServerPluginManager spm );

    default void reset() {
    }

    default void restart() {
    }

    default void registerHelp( HelpProviderContainer container ) {
    }
}
