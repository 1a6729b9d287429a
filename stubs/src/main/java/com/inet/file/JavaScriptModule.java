/*
 * Stand-in for the host platform's JavaScript module registration.
 * A module is a class-path script, registered with the plug-in manager as JavaScriptModule.
 */
package com.inet.file;

import java.net.URL;

import com.inet.plugin.ServerPluginManager;

public class JavaScriptModule {

    private final String path;

    private final URL url;

    private JavaScriptModule( String path, URL url ) {
        this.path = path;
        this.url = url;
    }

    /**
     * Registers the script as JavaScriptModule extension. A missing script is skipped.
     * @param spm the plug-in manager
     * @param plugin the class that resolves the path like Class.getResource
     * @param path the path of the script
     */
    public static void registerJavaScriptModule( ServerPluginManager spm, Class<?> plugin, String path ) {
        URL url = plugin.getResource( path );
        if( url != null ) {
            spm.register( JavaScriptModule.class, new JavaScriptModule( path, url ) );
        }
    }

    /**
     * @return the path the module was registered with
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the script
     */
    public URL getURL() {
        return url;
    }
}
