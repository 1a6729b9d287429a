/*
 * Stand-in for the host platform's class loader of one plug-in. The host's start loads all plug-ins
 * with the application class loader, so no class here comes from one.
 */
package com.inet.plugin;

public class DependencyClassLoader extends ClassLoader {

    private final String pluginId;

    public DependencyClassLoader( String pluginId, ClassLoader parent ) {
        super( parent );
        this.pluginId = pluginId;
    }

    public String getPluginId() {
        return pluginId;
    }
}
