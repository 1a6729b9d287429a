/*
 * Stand-in for the host platform's JavaScript module registration.
 * A module is a class-path script, registered with the plug-in manager as JavaScriptModule; nothing
 * serves the registered modules here, so the script itself is not kept.
 */
package com.inet.file;

import com.inet.plugin.ServerPluginManager;

public class JavaScriptModule {

    private JavaScriptModule() {
    }

    /**
     * Registers the script as JavaScriptModule extension. A missing script is skipped.
     * @param spm the plug-in manager
     * @param plugin the class that resolves the path like Class.getResource
     * @param path the path of the script
     */
    public static void registerJavaScriptModule( ServerPluginManager spm, Class<?> plugin, String path ) {
        if( plugin.getResource( path ) != null ) {
            spm.register( JavaScriptModule.class, new JavaScriptModule() );
        }
    }
}
