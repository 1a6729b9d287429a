/*
 * Stand-in for the host platform's plug-in interface. The host's start calls registerExtension,
 * then init, for every plug-in in dependency order.
 */
package com.inet.plugin;

public interface ServerPlugin {

    void registerExtension( ServerPluginManager spm );

    void init( ServerPluginManager spm );

    void reset();

    void restart();

    default void registerHelp( HelpProviderContainer container ) {
    }
}
