/*
 * Stand-in for the host platform's plug-in manager: the registry of extensions. register(Class,
 * obj) followed by get(Class) returns what was registered; DynamicExtensionManager works on the
 * same registry, and its listeners get the full current list on every change. The host's start
 * fills the list of loaded plug-ins.
 */
package com.inet.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.inet.shared.utils.Version;

public class ServerPluginManager {

    public static final boolean DEBUG = Boolean.getBoolean( "host.debug" );

    public static final boolean IS_SERVLET_API = true;

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<Class<?>, List<Object>> extensions = new LinkedHashMap<>();

    private final Map<Class<?>, List<DynamicExtensionListener<?>>> listeners = new LinkedHashMap<>();

    private final Map<String, ServerPlugin> loadedPlugins = new LinkedHashMap<>();

    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    public <T> void register( Class<T> type, T extension ) {
        synchronized( this ) {
            extensions.computeIfAbsent( type, key -> new ArrayList<>() ).add( extension );
        }
        fireValuesChanged( type );
    }

    /**
     * Removes a registered extension; the listeners of the type get the new list.
     * @param type the extension type
     * @param extension the extension to remove
     */
    public <T> void unregister( Class<T> type, T extension ) {
        synchronized( this ) {
            List<Object> list = extensions.get( type );
            if( list == null || !list.remove( extension ) ) {
                return;
            }
        }
        fireValuesChanged( type );
    }

    @SuppressWarnings( "unchecked" )
    public synchronized <T> List<T> get( Class<T> type ) {
        return new ArrayList<>( (List<T>)extensions.getOrDefault( type, Collections.emptyList() ) );
    }

    /**
     * Returns the registered extension of the type whose extension name is the given name.
     * @param type the extension type
     * @param name the extension name
     * @param nullIfMissing true to return null instead of throwing when none matches
     * @return the extension
     * @throws IllegalStateException if no extension has this name and nullIfMissing is false
     */
    public <T> T getSingleInstanceByName( Class<T> type, String name, boolean nullIfMissing ) {
        for( T extension : get( type ) ) {
            if( extension instanceof NamedExtension && ((NamedExtension)extension).getExtensionName().equals( name ) ) {
                return extension;
            }
        }
        if( nullIfMissing ) {
            return null;
        }
        throw new IllegalStateException( "No extension of " + type.getName() + " with the name " + name );
    }

    /**
     * @param type the extension type
     * @return the first registered extension of the type, or null if none is registered
     */
    public <T> T getOptionalInstance( Class<T> type ) {
        List<T> list = get( type );
        return list.isEmpty() ? null : list.get( 0 );
    }

    /**
     * Adds a listener that gets the full list of the type on every change.
     * @param type the extension type
     * @param listener the listener
     */
    public synchronized <T> void registerListener( Class<T> type, DynamicExtensionListener<T> listener ) {
        listeners.computeIfAbsent( type, key -> new ArrayList<>() ).add( listener );
    }

    @SuppressWarnings( "unchecked" )
    private <T> void fireValuesChanged( Class<T> type ) {
        List<DynamicExtensionListener<?>> current;
        synchronized( this ) {
            current = new ArrayList<>( listeners.getOrDefault( type, Collections.emptyList() ) );
        }
        for( DynamicExtensionListener<?> listener : current ) {
            ((DynamicExtensionListener<T>)listener).valuesChanged( get( type ) );
        }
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
     * @return the ids of the loaded plug-ins, in load order
     */
    public String[] getLoadedPlugins() {
        return loadedPlugins.keySet().toArray( new String[0] );
    }

    /**
     * @param pluginId the id of a plug-in
     * @return the description from the plug-in's PluginInfo, or null if it is not loaded
     */
    public ServerPluginDescription getPluginDescription( String pluginId ) {
        ServerPlugin plugin = loadedPlugins.get( pluginId );
        if( plugin == null ) {
            return null;
        }
        PluginInfo info = plugin.getClass().getAnnotation( PluginInfo.class );
        return new ServerPluginDescription( info == null || info.version().isEmpty() ? null : new Version( info.version() ) );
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
