/*
 * Stand-in for the host platform's answer of a RootServletProvider: the servlet that serves a root
 * request and the priority of that claim.
 */
package com.inet.http;

public class RootServletPriorityMatch {

    private final int priority;

    private final PluginServlet servlet;

    public RootServletPriorityMatch( int priority, PluginServlet servlet ) {
        this.priority = priority;
        this.servlet = servlet;
    }

    public int getPriority() {
        return priority;
    }

    public PluginServlet getServlet() {
        return servlet;
    }
}
