/*
 * Builds the link to a plugin's store page. When the store client plugin is loaded, reports no
 * server error, knows the named plugin and a current request exists, the link points to this
 * server's own "/store/pid/<name>" path. Otherwise it points to the public store base URL.
 */
package com.inet.remote.gui.store;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.SessionStore;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.Executable;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.website.WellKnownWebsites;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.store.client.internal.PluginConfigManager;
import com.inet.store.client.shared.PluginMergedDetails;

import javax.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for connecting to the PluginStore
 */
@InternalApi
public class StoreConnector
{

    /**
     * Generates the URL for the plugin on the store for the installed server.
     *
     *
     * @param name of the plugin
     * @return the generated href.
     */
    public static String getStoreURLForPlugin( final String name )
    {
        // The anonymous Executable cannot assign a local variable, so this list holds the result;
        // at most one entry is ever added.
        final List<String> servletPath = new ArrayList<String>();
        ServerPluginManager.getInstance().runIfPluginLoaded( "pluginstore.client", new Executable()
        {

            @Override
            public void execute()
            {
                PluginConfigManager pluginConfig = PluginConfigManager.getInstance();
                // With a server error the callback adds nothing, which leads to the public URL
                // below.
                if( !StringFunctions.isEmpty( pluginConfig.getServerError() ) )
                {
                    return;
                }
                // The plugin is looked up with the current store beta setting.
                PluginMergedDetails plugin = pluginConfig.getPlugin( name, PluginConfigManager.STORE_BETAVERSION.get(), null );
                HttpServletRequest req = SessionStore.getHttpServletRequest();
                if( plugin != null && req != null )
                {
                    // The base joins getHttpServerPort's result with the request's context path.
                    String base = String.valueOf( ProxyHttpServletRequest.getHttpServerPort( req ) )
                                    + ProxyHttpServletRequest.getContextPath( req );
                    servletPath.add( base + "/store/pid/" + name );
                }
            }
        } );
        if( servletPath.size() > 0 )
        {
            return servletPath.get( 0 );
        }
        // Fallback when nothing was added, for example when the plugin is not loaded or no request
        // is bound to the session store.
        return WellKnownWebsites.STORE_BASE_URL + "pid/" + name;
    }
}
