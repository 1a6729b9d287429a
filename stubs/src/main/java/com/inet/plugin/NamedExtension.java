/*
 * Stand-in for the host platform's extension with a name; ServerPluginManager.getSingleInstanceByName
 * looks extensions up by it.
 */
package com.inet.plugin;

public interface NamedExtension {

    String getExtensionName();
}
