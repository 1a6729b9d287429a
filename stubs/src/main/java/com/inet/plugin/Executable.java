/*
 * Stand-in for the host platform's callback type of ServerPluginManager.runIfPluginLoaded.
 */
package com.inet.plugin;

@FunctionalInterface
public interface Executable {

    void execute();
}
