/*
 * Stand-in for the host platform's class loader of one plug-in. The host's start loads all plug-ins
 * with the application class loader, so there is no instance and no class comes from one.
 */
package com.inet.plugin;

public abstract class DependencyClassLoader extends ClassLoader {

    public abstract String getPluginId();
}
