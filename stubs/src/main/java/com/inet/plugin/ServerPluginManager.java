/*
 * Stand-in for the host platform's plug-in manager: the registry of extensions. register(Class,
 * obj) followed by get(Class) returns what was registered. The host's start fills the list of
 * loaded plug-ins.
 */
package com.inet.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerPluginManager {

    public static final boolean DEBUG = Boolean.getBoolean( "host.debug" );

    public static final boolean IS_SERVLET_API = true;

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new LinkedHashMap<>();

    private final Map<String, ServerPlugin> loadedPlugins = new LinkedHashMap<>();

    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void register( Class<T> type, T extension ) {
        extensions.computeIfAbsent( type, key -> new ArrayList<>() ).add( extension );
    }

    @SuppressWarnings( "unchecked" )
    public synchronized <T> List<T> get( Class<T> type ) {
        return new ArrayList<>( (List<T>)extensions.getOrDefault( type, Collections.emptyList() ) );
    }

    public boolean isPluginLoaded( String pluginId ) {
        return loadedPlugins.containsKey( pluginId );
    }

    public void runIfPluginLoaded( String pluginId, Executable executable ) {
        if( isPluginLoaded( pluginId ) ) {
            executable.execute();
        }
    }

    /**
     * Called by the host's start for every plug-in it loads.
     * @param pluginId the id of the plug-in
     * @param plugin the plug-in
     */
    public void addLoadedPlugin( String pluginId, ServerPlugin plugin ) {
        loadedPlugins.put( pluginId, plugin );
    }
}
