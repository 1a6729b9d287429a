/*
 * Stand-in for the host platform's less/CSS resource that an application adds to its theme. There
 * is no theme plug-in that reads them, so priority, application key and URL are not kept.
 */
package com.inet.theme.server;

import java.net.URL;

public class ThemeResource {

    public ThemeResource( String appKey, URL resource ) {
    }

    public ThemeResource( int priority, String appKey, URL resource ) {
    }
}
