package com.inet.adhoc.server;

import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;

/**
 * Plugin whose lifecycle hooks all do nothing and which registers no extensions.
 */
public class NoOpServerPlugin implements ServerPlugin {

    @Override
    public void registerExtension(ServerPluginManager pluginManager) {
        // not implemented
    }

    @Override
    public void init(ServerPluginManager pluginManager) {
        // nothing to do
    }

    @Override
    public void reset() {
        // nothing to do
    }

    @Override
    public void restart() {
        // nothing to do
    }
}
