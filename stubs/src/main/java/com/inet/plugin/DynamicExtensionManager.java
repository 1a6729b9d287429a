/*
 * Stand-in for the host platform's registry of extensions that may change at runtime. It works on
 * the ServerPluginManager's registry, so extensions registered by either path are seen by both.
 */
package com.inet.plugin;

import java.util.List;

public class DynamicExtensionManager {

    private static final DynamicExtensionManager INSTANCE = new DynamicExtensionManager();

    public static DynamicExtensionManager getInstance() {
        return INSTANCE;
    }

    public <T> void register( Class<T> type, T extension ) {
        ServerPluginManager.getInstance().register( type, extension );
    }

    public <T> void unregister( Class<T> type, T extension ) {
        ServerPluginManager.getInstance().unregister( type, extension );
    }

    public <T> List<T> get( Class<T> type ) {
        return ServerPluginManager.getInstance().get( type );
    }

    public <T> T getSingleInstanceByName( Class<T> type, String name, boolean nullIfMissing ) {
        return ServerPluginManager.getInstance().getSingleInstanceByName( type, name, nullIfMissing );
    }

    /**
     * Adds a listener that gets the full current list of the type on every change.
     * @param type the extension type
     * @param listener the listener
     */
    public <T> void registerListener( Class<T> type, DynamicExtensionListener<T> listener ) {
        ServerPluginManager.getInstance().registerListener( type, listener );
    }
}
