/*
 * Stand-in for the host platform's extension point that claims requests that no PluginServlet
 * path serves. The host's start asks every provider and takes the match with the highest priority.
 */
package com.inet.http;

import javax.servlet.http.HttpServletRequest;

public interface RootServletProvider {

    RootServletPriorityMatch NO_MATCH = new RootServletPriorityMatch( Integer.MIN_VALUE, null );

    RootServletPriorityMatch getRootServletMatch( String path, HttpServletRequest req );
}
