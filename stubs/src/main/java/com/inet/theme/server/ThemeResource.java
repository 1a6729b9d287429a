/*
 * Stand-in for the host platform's less/CSS resource that an application adds to its theme: a plain
 * holder of priority, application key and URL. There is no theme plug-in that reads them.
 */
package com.inet.theme.server;

import java.net.URL;

public class ThemeResource {

    private final int priority;

    private final String appKey;

    private final URL resource;

    public ThemeResource( String appKey, URL resource ) {
        this( 0, appKey, resource );
    }

    public ThemeResource( int priority, String appKey, URL resource ) {
        this.priority = priority;
        this.appKey = appKey;
        this.resource = resource;
    }
}
