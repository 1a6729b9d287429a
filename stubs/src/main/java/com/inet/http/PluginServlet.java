/*
 * Stand-in for the host platform's servlet extension point. The host's start serves each
 * registered PluginServlet at its path spec and below it.
 */
package com.inet.http;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PluginServlet {

    void init( ServletConfig config ) throws ServletException;

    void destroy();

    String getPathSpec();

    void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException;
}
