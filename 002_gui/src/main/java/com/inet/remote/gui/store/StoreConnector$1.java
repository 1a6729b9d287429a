/*
 * Adds the store page URL of one plugin to a list supplied by the creator when run. Nothing is
 * added in three cases: the plugin config manager reports a server error, the store returns no
 * details for the id, or SessionStore gives no current request.
 */
package com.inet.remote.gui.store;

import com.inet.http.servlet.SessionStore;
import com.inet.lib.util.StringFunctions;
import com.inet.plugin.Executable;
import com.inet.shared.servlet.ServletUtils;
import com.inet.store.client.internal.PluginConfigManager;
import com.inet.store.client.shared.PluginMergedDetails;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Adds the store redirect URL of the plugin to the list if the store knows the plugin.
 */
class StoreConnector$1 extends Executable {
    final String val$pluginId;

    /**
     * This list is shared with the creator and changed in place, and it is the task's only output.
     */
    final List val$redirectUrls;

    StoreConnector$1( String pluginId, List list ) {
        super();
        this.val$pluginId = pluginId;
        this.val$redirectUrls = list;
    }

    @Override
    public void execute() {
        PluginConfigManager pluginStoreConfig = PluginConfigManager.getInstance();
        // Any non-empty error text stops the lookup before the store is queried.
        if( !StringFunctions.isEmpty( pluginStoreConfig.getServerError() ) ) {
            return;
        }
        // The lookup uses the current beta-version setting, so whether a plugin is found can
        // depend on it.
        PluginMergedDetails pmd =
                                pluginStoreConfig.getPlugin(
                                                             val$pluginId,
                                                             PluginConfigManager.STORE_BETAVERSION.get(),
                                                             null );
        HttpServletRequest req = SessionStore.getHttpServletRequest();
        if( pmd != null && req != null ) {
            // Built relative to the current request, so plugin id "abc" yields a redirect URL
            // ending in "/store/pid/abc".
            val$redirectUrls.add( ServletUtils.createRedirectURL( req,
                                                                  "/store/pid/"
                                                                      + val$pluginId ) );
        }
    }
}
